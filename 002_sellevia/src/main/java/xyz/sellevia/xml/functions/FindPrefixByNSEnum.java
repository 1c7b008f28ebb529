/*
 * Evaluates the findPrefixByNS and getPrefixByNS variant whose second argument is an Enumeration
 * of elements. MathUtil.toArray turns the enumeration into an array, so the lookup of the trimmed
 * namespace URI goes through the same array-based XmlDocumentSet.resolveNamespaceUri that
 * FindPrefixByNSArray calls.
 */
package xyz.sellevia.xml.functions;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.XmlDocumentSet;

// use enum form of the elements
final class FindPrefixByNSEnum extends StringFunction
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
            MathUtil.toArray((Enumeration) args[1].evaluate(state)));
    }
}
