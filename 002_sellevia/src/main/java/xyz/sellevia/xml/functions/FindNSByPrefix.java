/*
 * Registers and implements the findNSByPrefix and getNSByPrefix functions, which trim a prefix
 * argument and ask XmlDocumentSet.resolvePrefix for the namespace URI bound to it. This class
 * handles the one-argument form, which uses the context element, and the two-argument form, which
 * takes an explicit element. register also binds an enumeration form to FindNSByPrefixEnum and an
 * array form to FindNSByPrefixArray. The signature matched at call time sets argCount, which
 * selects the evaluate branch.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentSet;

/**
 * Query accepts an argument representing an XML namespace prefix and
 * returns the namespace URI bound to it at the context element or at
 * the specified element.
 */
public final class FindNSByPrefix extends StringFunction
{
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMContext ctx = (GOMContext) state.currentContext();
        ctx.getDSM();
                
        String prefix = (String) args[0].evaluate(state);
        // Trimming makes " xsl " look up the prefix "xsl".
        prefix = prefix.trim();
        // argCount is 1 for the prefix-only signature and 2 when an element argument is also
        // given.
        if(argCount == 1)
        {
            // Default function case, using current context element
            return XmlDocumentSet.resolvePrefix(prefix, ctx.getContextElement());
        }
        else {
            Object elemObj = args[1].evaluate(state);
            return XmlDocumentSet.resolvePrefix(prefix, (GOMElement) elemObj);
        }
    }



    /**
     * Both names are bound to the same signatures and implementations below, except the array
     * form, which is declared only under findNSByPrefix.
     */
    private final static String[] functionNames = new String[] {
        "findNSByPrefix",
        "getNSByPrefix"
    };

    private final static int[] prefixArgIndexes = new int[] { 0, 3 };

    public static void register(FunctionRegistry registry)
    {
        registry.declareFunctionSets(
            functionNames,
            new ArgDef[][] {
                { XMLFunctionKeys.prefixKey },
                { XMLFunctionKeys.prefixKey, XMLFunctionKeys.contextElementKey }
            },
            prefixArgIndexes,
            Keywords.FUNCTION_CATEGORY,
            new FindNSByPrefix());

        // Registers the same two names with a second argument that FindNSByPrefixEnum reads as an
        // Enumeration of elements.
        registry.declareFunctions(
            functionNames,

            // Use enum form of the elements
            new ArgDef[] {
                XMLFunctionKeys.prefixKey,
                XMLFunctionKeys.contextElementsArrayKey },
            prefixArgIndexes,
            Keywords.FUNCTION_CATEGORY,
            new FindNSByPrefixEnum());

        // Use array form of the elements
        registry.declareFunction(
            "findNSByPrefix",
            new ArgDef[] {
                XMLFunctionKeys.prefixKey,
                XMLFunctionKeys.contextElementsKey },
            Keywords.FUNCTION_CATEGORY,
            new FindNSByPrefixArray());
    }
}
