/*
 * Registers the QName overloads that take a single prefixed qualified name, and implements the
 * forms that take no context element or one. The document set from the query context parses the
 * name against that element. The forms that take several context elements are routed to
 * EnumerationQNameByPrefix and ArrayQNameByPrefix.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;

public final class ElementQName extends QNameProperty {
	public ElementQName() { }

	public final static void register(FunctionRegistry registry) {
		// The one-argument and two-argument single-element forms share this instance, and evaluate
		// tells them apart by argCount.
		registry.declareFunctionSets("QName", new ArgDef[][] {
			new ArgDef[] { XMLFunctionKeys.qualifiedNameKey },
			new ArgDef[] {
				XMLFunctionKeys.qualifiedNameKey,
				XMLFunctionKeys.contextElementKey } },
			Keywords.RETURN_TYPES, new ElementQName());

		// Both multi-element signatures share qualifiedNameKey as the first argument and differ
		// only in how the context elements arrive.
		registry.declareFunction("QName", new ArgDef[] {
			XMLFunctionKeys.qualifiedNameKey,
			XMLFunctionKeys.contextElementsArrayKey },
			Keywords.RETURN_TYPES, new EnumerationQNameByPrefix());

		registry.declareFunction("QName", new ArgDef[] {
			XMLFunctionKeys.qualifiedNameKey,
			XMLFunctionKeys.contextElementsKey },
			Keywords.RETURN_TYPES, new ArrayQNameByPrefix());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet set = (XmlDocumentSet)context.getDSM();

		String qualifiedName = (String)args[0].evaluate(state);
		qualifiedName = qualifiedName.trim();
		// With one argument, the current context element is used to parse the qualified name.
		if(argCount == 1)
			return set.parseElementQName(qualifiedName, context.getContextElement());
		// The second argument must evaluate to a GOMElement, and that element replaces the
		// context's current one.
		GOMElement contextElement = (GOMElement)args[1].evaluate(state);
		return set.parseElementQName(qualifiedName, contextElement);
	}
}
