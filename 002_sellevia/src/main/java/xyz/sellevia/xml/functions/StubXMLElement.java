/*
 * Implements StubXMLElement, which creates a fresh DSM element in the current document set and
 * wraps it as a GOM element of the current query context.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.dsm.TreeElement;
import xyz.sellevia.api.generator.ElementFlexQuery;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentSet;

public final class StubXMLElement extends ElementFlexQuery {
	public final static void register(FunctionRegistry registry) {
		// Declares a zero-argument form and one that takes a context element. Evaluate reads
		// neither, so both produce the same stub. The extra 2 is passed to the registry as given.
		registry.declareFunctionSets("StubXMLElement", new ArgDef[][] {
			null,
			new ArgDef[] { XMLFunctionKeys.contextElementKey } },
			2, Keywords.RETURN_TYPES, new StubXMLElement());
	}

	@Override
	public final Object evaluate(QueryState state) {
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet xmlSet = (XmlDocumentSet)context.getDSM();
		// The stub is created with no element type.
		TreeElement element = xmlSet.createElement(null);
		// The new DSM element becomes a GOM element through the current context before it is
		// returned.
		return context.createElement(element);
	}
}
