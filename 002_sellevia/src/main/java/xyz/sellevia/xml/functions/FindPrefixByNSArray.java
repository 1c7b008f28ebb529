/*
 * Evaluates the findPrefixByNS variant whose second argument is an array of elements. The
 * namespace URI is trimmed, and XmlDocumentSet.resolveNamespaceUri finds its prefix across that
 * array. FindPrefixByNS.register declares this form only under the findPrefixByNS name.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.XmlDocumentSet;

// use array form of the elements
final class FindPrefixByNSArray extends StringFunction
{
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMContext ctx = (GOMContext) state.currentContext();
        ctx.getDSM();

        String namespaceURI = (String) args[0].evaluate(state);
        namespaceURI = namespaceURI.trim();
        return XmlDocumentSet.resolveNamespaceUri(namespaceURI,
            (Object[]) args[1].evaluate(state));
    }
}
