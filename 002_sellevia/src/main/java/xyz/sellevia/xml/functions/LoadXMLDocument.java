/*
 * Implements loadXMLDocument, which loads an XML document by URI through the current document set,
 * optionally with a key, and wraps the resulting model as a GOM element of the current context.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.ElementFlexQuery;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentModel;
import xyz.sellevia.xml.XmlDocumentSet;

public final class LoadXMLDocument extends ElementFlexQuery {
	public final static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("loadXMLDocument", new ArgDef[][] {
			new ArgDef[] { XMLFunctionKeys.xmlURIKey },
			new ArgDef[] { XMLFunctionKeys.xmlURIKey, XMLFunctionKeys.keyKey } },
			Keywords.RETURN_TYPES, new LoadXMLDocument());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		// The URI is trimmed before the length test, so a blank or whitespace-only URI returns
		// null and the document set is not touched.
		String uri = evaluateStringArg(state, 0).trim();
		if(uri.length() == 0)
			return null;
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet set = (XmlDocumentSet)context.getDSM();
		XmlDocumentModel model;
		// The two-argument form passes the evaluated key object unchanged, and loadDocument
		// decides what it accepts.
		model = argCount > 1?
			set.loadDocument(uri, evaluateArg(state, 1)):
			set.loadDocument(uri);
		// The loaded model is wrapped with the current context's createElement.
		return context.createElement(model);
	}
}
