/*
 * Implements markXMLDocument, which records a key object for the document owning an XML element
 * and returns the index the document set gives it as an integer. The element is the context's
 * current one or an explicit first argument. A missing element or document yields
 * MathUtil.NOT_FOUND.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentModel;
import xyz.sellevia.xml.XmlDocumentSet;
import xyz.sellevia.xml.XmlElement;

public final class MarkXMLDocument extends IntegerFunction {
	public final static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("markXMLDocument", new ArgDef[][] {
			new ArgDef[] { XMLFunctionKeys.keyKey },
			new ArgDef[] { XMLFunctionKeys.elementKey, XMLFunctionKeys.keyKey } },
			Keywords.RETURN_TYPES, new MarkXMLDocument());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		Object keyObj;
		GOMElement elementGOM;
		// One argument means the key alone, applied to the current context element's document,
		// while two put the element first.
		if(argCount == 1) {
			GOMContext context = (GOMContext)state.currentContext();
			elementGOM = context.getContextElement();
			keyObj = args[0].evaluate(state);
		} else {
			elementGOM = (GOMElement)args[0].evaluate(state);
			keyObj = args[1].evaluate(state);
		}

		// The element's DSM element is cast to XmlElement, and a null GOM element skips the
		// lookup.
		XmlDocumentModel model = elementGOM != null?
			((XmlElement)elementGOM.getDSMElement()).getOwnerModel(): null;
		// Without an owning model there is no document to key, so NOT_FOUND is returned instead of
		// an index.
		if(model == null)
			return MathUtil.NOT_FOUND;
		// The document set is reached through the model itself, not through the query context's
		// DSM.
		XmlDocumentSet set = model.getTypeLookup();
		int index = set.addDocumentKey(model, keyObj);
		// MathUtil.wrap boxes the int index returned by addDocumentKey as the function's integer
		// result.
		return MathUtil.wrap(index);
	}
}
