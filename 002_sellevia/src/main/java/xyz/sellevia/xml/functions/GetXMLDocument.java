/*
 * Implements getXMLDocument, which wraps the document model owning an XML element as a GOM element
 * of the current context. The element is either the context's current one or the single argument.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.ElementFlexQuery;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentModel;
import xyz.sellevia.xml.XmlElement;

public final class GetXMLDocument extends ElementFlexQuery {
	public final static void register(FunctionRegistry registry) {
		// The null entry declares the zero-argument form, which evaluate handles by using the
		// context's current element.
		registry.declareFunctionSets("getXMLDocument", new ArgDef[][] {
			null,
			new ArgDef[] { XMLFunctionKeys.elementKey } },
			Keywords.RETURN_TYPES, new GetXMLDocument());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		GOMContext context = (GOMContext)state.currentContext();
		GOMElement node = argCount == 0?
			context.getContextElement(): (GOMElement)args[0].evaluate(state);
		// A null node gives a null model, and that null is still passed to createElement.
		XmlDocumentModel model = node != null?
			((XmlElement)node.getDSMElement()).getOwnerModel(): null;
		return context.createElement(model);
	}
}
