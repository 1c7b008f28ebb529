/*
 * Registers and implements the findPrefixByNS and getPrefixByNS functions, the reverse of the
 * prefix lookup. They trim a namespace URI argument and ask XmlDocumentSet.resolveNamespaceUri for
 * the prefix bound to it. This class handles the one-argument form, which uses the context
 * element, and the two-argument form, which takes an explicit element. register also binds an
 * enumeration form to FindPrefixByNSEnum and an array form to FindPrefixByNSArray.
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
 * Query accepts an argument representing an XML namespace URI and
 * returns the prefix bound to it at the context element or at the
 * specified element.
 */
public final class FindPrefixByNS extends StringFunction
{
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GOMContext ctx = (GOMContext) state.currentContext();
        ctx.getDSM();

        String namespaceURI = (String) args[0].evaluate(state);
        // Surrounding whitespace is removed before lookup, so a URI written with leading or
        // trailing spaces still matches the bound namespace.
        namespaceURI = namespaceURI.trim();
        // argCount is 1 for the URI-only signature and 2 when an element argument is also given,
        // so it tells the two signature sets apart.
        if(argCount == 1) {
            // Default function case, using current context element
            return XmlDocumentSet.resolveNamespaceUri(namespaceURI,
                    ctx.getContextElement());
        }
        else {
            GOMElement element = (GOMElement)
                args[1].evaluate(state);
            return XmlDocumentSet.resolveNamespaceUri(namespaceURI, element);
        }
    }



    /**
     * Both names share the signature sets and the enumeration form below, while the array form is
     * declared only under findPrefixByNS.
     */
    private final static String[] functionNames = new String[] {
        "findPrefixByNS",
        "getPrefixByNS"
    };

    private final static int[] prefixArgIndexes = new int[] { 0, 3 };

    public static void register(FunctionRegistry registry)
    {
        registry.declareFunctionSets(
            functionNames,
            new ArgDef[][] {
                { XMLFunctionKeys.namespaceURIKey },
                { XMLFunctionKeys.namespaceURIKey, XMLFunctionKeys.contextElementKey }
            },
            prefixArgIndexes,
            Keywords.FUNCTION_CATEGORY,
            new FindPrefixByNS());

        // Registers the same two names with a second argument that FindPrefixByNSEnum reads as an
        // Enumeration of elements.
        registry.declareFunctions(
            functionNames,

            // use enum form of the elements
            new ArgDef[] {
                XMLFunctionKeys.namespaceURIKey,
                XMLFunctionKeys.contextElementsArrayKey },
            prefixArgIndexes,
            Keywords.FUNCTION_CATEGORY,
            new FindPrefixByNSEnum());

        // use array form of the elements
        registry.declareFunction(
            "findPrefixByNS",
            new ArgDef[] {
                XMLFunctionKeys.namespaceURIKey,
                XMLFunctionKeys.contextElementsKey },
            Keywords.FUNCTION_CATEGORY,
            new FindPrefixByNSArray());
    }
}
