/*
 * Evaluates the findNSByPrefix and getNSByPrefix variant whose second argument is an Enumeration
 * of elements. MathUtil.toArray turns the enumeration into an array, so the same array-based
 * XmlDocumentSet.resolvePrefix that FindNSByPrefixArray calls resolves the trimmed prefix.
 */
package xyz.sellevia.xml.functions;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.XmlDocumentSet;

final class FindNSByPrefixEnum extends StringFunction
{
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMContext ctx = (GOMContext) state.currentContext();
        ctx.getDSM();

        String prefix = (String) args[0].evaluate(state);
        prefix = prefix.trim();
        return XmlDocumentSet.resolvePrefix(prefix,
            MathUtil.toArray((Enumeration) args[1].evaluate(state)));
    }
}
