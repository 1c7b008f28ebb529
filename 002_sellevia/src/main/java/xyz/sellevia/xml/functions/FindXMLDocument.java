/*
 * Implements findXMLDocument, which looks up a document by URI in the XmlDocumentSet held as the
 * context's DSM. When a second argument is given, that value is passed to findDocument as well.
 * The document found is wrapped for scripts by the context's createElement.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.ElementFlexQuery;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentSet;

/**
 * The function returns the XML document having the specified URI.
 */
public final class FindXMLDocument extends ElementFlexQuery
{
    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        String xmlURI = evaluateStringArg(state, 0).trim();
        // A URI that is empty after trimming, such as "   ", returns null before the document set
        // is consulted.
        if(xmlURI.length() == 0)
        {
            // Empty URI, return null
            return null;
        }

        GOMContext ctx = 
            (GOMContext) state.currentContext();
        XmlDocumentSet docList =
            (XmlDocumentSet) ctx.getDSM();

        // Find document by URI
        return ctx.createElement(argCount > 1
            ? docList.findDocument(xmlURI, evaluateArg(state, 1))
            : docList.findDocument(xmlURI));
    }



    public static void register(FunctionRegistry registry)
    {
        ArgDef URI_ARG = XMLFunctionKeys.xmlURIKey;
        ArgDef KEY_ARG = XMLFunctionKeys.keyKey;

        // A single set entry registers both the URI-only and the URI-plus-key signatures, and
        // argCount in evaluate tells them apart.
        registry.declareFunctionSets(
            "findXMLDocument",
            new ArgDef[][] {
                { URI_ARG },
                { URI_ARG, KEY_ARG }
            },
            Keywords.FUNCTION_CATEGORY,
            new FindXMLDocument());
    }
}
