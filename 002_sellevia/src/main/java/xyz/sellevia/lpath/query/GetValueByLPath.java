/*
 * Implements getValueByLPath, which follows location paths from the current element, or from a
 * start element given as the first of two arguments, and returns the first item found or null. The
 * paths come from a precomputed list, from a path text parsed once per element type and cached, or
 * from the path argument parsed on each call. The generator context's selectElementsFrom produces
 * the matches.
 */
package xyz.sellevia.lpath.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.lpath.LocationPath;

/**
 * The function returns the first item found by an LPath expression
 * from the current element or a given start element.
 * <p><code>def getValueByLPath([startElement,] lpathQuery) : Object</code></p>
 * <p>Returns null when the start element is null or nothing is found.</p>
 */
public final class GetValueByLPath extends AbstractLPathFunction {
	public GetValueByLPath() {
		super(OBJECT);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("getValueByLPath", new ArgDef[][] {
				{ QueryKeys.lpathKey }, { QueryKeys.elementType, QueryKeys.lpathKey }  
		}, FunctionGroups.GENERATOR, new GetValueByLPath());
	}

	@Override
	public Object evaluate(final QueryState state) throws SelleViaException {
		final GeneratorContext gctx = (GeneratorContext)state.currentContext();
		final GenElement elem;
		final LocationPath[] locationList;
		if (this.locations != null) {
			// argCount distinguishes the two signatures: one argument means start from the current
			// element, and two mean args[0] is the start element.
			if ((elem = (argCount == 1 ? gctx.currentElement() : (GenElement)args[0].evaluate(state))) == null) {
				return null;
			}
			locationList = this.locations;
		}
		else if (lpath != null) {
			if ((elem = (argCount == 1 ? gctx.currentElement() : (GenElement)args[0].evaluate(state))) == null) {
				return null;
			}
			if (this.cachedKey != elem.getType()) {
				this.cachedKey = elem.getType();
				this.cachedLocations = gctx.parseLocationPath(elem.getType(), lpath);
			}
			locationList = this.cachedLocations;
		}
		else {
			final GenElement startElement;
			final String lpath;
			if (argCount == 1) {
				startElement = gctx.currentElement();
				lpath = (String)args[0].evaluate(state);
			}
			else {
				startElement = (GenElement)args[0].evaluate(state);
				lpath = (String)args[1].evaluate(state);
			}
			// Both arguments are already evaluated here, so a null start element still costs the
			// path evaluation before null is returned.
			if (startElement == null) {
				return null;
			}
			elem = startElement;
			locationList = gctx.parseLocationPath(startElement.getType(), lpath);
		}
		final Object[] result = gctx.selectElementsFrom(elem, locationList);
		// An empty selection gives null, the same result as a null start element.
		return (result.length > 0 ? result[0] : null);
	}
}
