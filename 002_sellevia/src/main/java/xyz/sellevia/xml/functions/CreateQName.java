/*
 * Registers the QName overloads that take a namespace URI and a local name, and implements the
 * forms that take no context element or a single one. The current query context supplies the
 * XmlDocumentSet, which builds the QName. Forms that take several context elements are handed to
 * EnumerationQName and ArrayQName.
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

public final class CreateQName extends QNameProperty {
	public CreateQName() { }

	/**
	 * Declares three QName signatures under one name: this instance serves the two- and
	 * three-argument single-element forms, contextElementsArrayKey goes to EnumerationQName and
	 * contextElementsKey goes to ArrayQName.
	 */
	public final static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("QName", new ArgDef[][] {
			new ArgDef[] {
				XMLFunctionKeys.namespaceURIKey,
				XMLFunctionKeys.localNameKey },
			new ArgDef[] {
				XMLFunctionKeys.namespaceURIKey,
				XMLFunctionKeys.localNameKey,
				XMLFunctionKeys.contextElementKey } },
			Keywords.RETURN_TYPES, new CreateQName());

		registry.declareFunction("QName", new ArgDef[] {
			XMLFunctionKeys.namespaceURIKey,
			XMLFunctionKeys.localNameKey,
			XMLFunctionKeys.contextElementsArrayKey },
			Keywords.RETURN_TYPES, new EnumerationQName());

		registry.declareFunction("QName", new ArgDef[] {
			XMLFunctionKeys.namespaceURIKey,
			XMLFunctionKeys.localNameKey,
			XMLFunctionKeys.contextElementsKey },
			Keywords.RETURN_TYPES, new ArrayQName());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet set = (XmlDocumentSet)context.getDSM();

		String nsURI = (String)args[0].evaluate(state);
		nsURI = nsURI.trim();
		String localName = (String)args[1].evaluate(state);
		localName = localName.trim();
		// With two arguments, the context's current element is passed where the explicit element
		// would go, so both forms reach the same createQName overload.
		if(argCount == 2)
			return set.createQName(nsURI, localName, context.getContextElement());
		// Only the three-argument form evaluates a third argument, and its value must be a
		// GOMElement or the cast fails.
		GOMElement contextElement = (GOMElement)args[2].evaluate(state);
		return set.createQName(nsURI, localName, contextElement);
	}
}
