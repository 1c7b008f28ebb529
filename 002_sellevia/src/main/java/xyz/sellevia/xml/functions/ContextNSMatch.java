package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.XmlElement;

/**
 * The function evaluates the current context element to determine if
 * it belongs to any of the namespaces given by the prefix list.
 */
final class ContextNSMatch extends NameListQuery
{
    /**
     * Tests the context element. With pre-resolved URIs, its getLocalName() value is compared
     * directly against them. Otherwise that value is mapped through the schema's getUriPrefix()
     * and searched as a whole token in the prefix list.
     */
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMContext ctx = 
            (GOMContext) state.currentContext();

        // Default function case, using current context element
        GOMElement element = ctx.getContextElement();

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
        // An empty or null name becomes "*", so only a "*" token in the list matches it.
        return (uri != null) ? containsToken(uri, 
                (String) args[0].evaluate(state)) : Boolean.FALSE;
    }
}
