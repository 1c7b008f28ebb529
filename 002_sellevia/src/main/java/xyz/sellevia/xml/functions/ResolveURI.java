/*
 * Implements resolveURI, which resolves a URI string, optionally against a context URI, through
 * the resolution context of the current document set's XML document type.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentSet;

import static xyz.sellevia.api.flexquery.ValueTypes.STRING;

public final class ResolveURI extends StringFunction {
	public ResolveURI() { }

	public final static void register(FunctionRegistry registry) {
		// The one uri ArgDef instance is shared by both signatures, so both declare the first
		// argument identically.
		ArgDef uriArg = new ArgDef("uri", STRING);
		registry.declareFunctionSets("resolveURI", new ArgDef[][] {
			new ArgDef[] { uriArg },
			new ArgDef[] { uriArg, new ArgDef("contextURI", STRING) } },
			Keywords.RETURN_TYPES, new ResolveURI());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		String uri = (String)args[0].evaluate(state);
		// Without a second argument, null is passed as the context URI.
		String contextURI = argCount > 1? (String)args[1].evaluate(state): null;
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet set = (XmlDocumentSet)context.getDSM();
		// Resolution goes through the XML document type's context, reached from the query
		// context's DSM, and the call only works if that DSM is an XmlDocumentSet.
		return set.getXmlType().getContext().resolve(uri, contextURI);
	}
}
