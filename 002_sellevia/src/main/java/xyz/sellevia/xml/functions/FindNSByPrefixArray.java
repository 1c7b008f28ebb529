/*
 * Evaluates the findNSByPrefix variant whose second argument is an array of elements. The prefix
 * is trimmed, and XmlDocumentSet.resolvePrefix resolves it against that array.
 * FindNSByPrefix.register declares this form only under the findNSByPrefix name.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.XmlDocumentSet;

// Use array form of the elements
final class FindNSByPrefixArray extends StringFunction
{
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMContext ctx = (GOMContext) state.currentContext();
        ctx.getDSM();

        String prefix = (String) args[0].evaluate(state);
        prefix = prefix.trim();
        return XmlDocumentSet.resolvePrefix(prefix, (Object[]) args[1].evaluate(state));
    }
}
