package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.xml.DsmAttribute;

/**
 * The function evaluates the prefix list argument to determine if it
 * contains the namespace of the given attribute.
 */
final class AttrNSMatch extends NameListQuery
{
    /**
     * Tests an attribute's namespace. Only attributes whose definition is a DsmAttribute can
     * match; a null attribute or any other definition type returns FALSE.
     */
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMAttribute xmlAttr = (GOMAttribute) args[0].evaluate(state);
        if(xmlAttr != null)
        {
            DSMAttr defn = xmlAttr.getDSMAttr();
            if(defn instanceof DsmAttribute) {
                DsmAttribute dsmAttr = (DsmAttribute) defn;
                String uriPrefix = dsmAttr.getLocalName();
                String uri;
                if(resolvedURI != null) {
                    // Evaluate the statically-composed URI list
                    return matches(uriPrefix);
                }
                else if(uriPrefix != null && uriPrefix.length() > 0) {
                    // The lookup uses the attribute's own node list rather than the document type.
                    // If it returns null, the result is FALSE.
                    uri = dsmAttr.getNodeList().getUriPrefix(uriPrefix);
                }
                else {
                    // Allow wildcard match with unnamespaced attribute
                    uri = "*";
                }

                return (uri != null) ? containsToken(uri,
                        (String) args[1].evaluate(state)) : Boolean.FALSE;
            }
        }

        // No attribute or no XML attribute definition
        return Boolean.FALSE;
    }
}
