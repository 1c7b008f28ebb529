/*
 * Implements toQName, which returns a QName argument unchanged and otherwise parses the argument's
 * string form as a qualified name. The prefix is resolved against the current context element's
 * XML element through the static XmlDocumentSet.parseQName.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;
import xyz.sellevia.xml.XmlElement;

public final class ToQName extends QNameProperty {
	public final static void register(FunctionRegistry registry) {
		registry.declareFunction("toQName", new ArgDef[] {
			XMLFunctionKeys.objKey }, Keywords.RETURN_TYPES, new ToQName());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		Object obj = args[0].evaluate(state);
		// QName values and null pass through unchanged, and any other object is converted with
		// toString, so a plain string is parsed.
		if(obj instanceof QName || obj == null)
			return obj;
		String qualifiedName = obj.toString();
		GOMContext context = (GOMContext)state.currentContext();
		context.getDSM();
		// The current context element must exist and wrap an XmlElement, and the prefix is
		// resolved against that element.
		XmlElement element = (XmlElement)context.getContextElement().getDSMElement();
		return XmlDocumentSet.parseQName(qualifiedName, element);
	}
}
