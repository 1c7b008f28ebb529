package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.XmlElement;

/**
 * The function evaluates the prefix list argument to determine if it
 * contains the namespace of the given element.
 */
final class ElementNSMatch extends NameListQuery
{
    /**
     * Same test as ContextNSMatch, but on the element passed as the first argument; the prefix
     * list is args[1]. A null element returns FALSE.
     */
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMElement element = (GOMElement) args[0].evaluate(state);
        if(element != null) {
            XmlElement elem = (XmlElement) element.getDSMElement();
            String uriPrefix = elem.getLocalName();
            String uri;
            if(resolvedURI != null) {
                // Evaluate the statically-composed URI list
                return matches(uriPrefix);
            }
            else if(uriPrefix != null && uriPrefix.length() > 0) {
                // If the lookup returns null, the result is FALSE.
                uri = elem.getSchema().getUriPrefix(uriPrefix);
            }
            else {
                // Allow wildcard match with unnamespaced element
                uri = "*";
            }
            return (uri != null) ? containsToken(uri, 
                    (String) args[1].evaluate(state)) : Boolean.FALSE;
        }
        return Boolean.FALSE;
    }
}
