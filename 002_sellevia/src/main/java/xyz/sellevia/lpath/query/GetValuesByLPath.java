/*
 * Implements getValuesByLPath, which follows location paths from the current element, or from a
 * start element given as the first of two arguments, and returns every item found as an array. The
 * paths come from a precomputed list, from a path text parsed and cached per element type, or from
 * the path argument parsed on each call. The array comes straight from the generator context's
 * selectElementsFrom.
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
import xyz.sellevia.util.MathUtil;

/**
 * The function returns all items found by an LPath expression
 * from the current element or a given start element.
 * <p><code>def getValuesByLPath([startElement,] lpathQuery) : Object[]</code></p>
 * <p>Returns an empty array when the start element is null.</p>
 */
public final class GetValuesByLPath extends AbstractLPathFunction {
	public GetValuesByLPath() {
		super(OBJECT_ARRAY);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("getValuesByLPath", new ArgDef[][] {
				{ QueryKeys.lpathKey }, { QueryKeys.elementType, QueryKeys.lpathKey }  
		}, FunctionGroups.GENERATOR, new GetValuesByLPath());
	}

	@Override
	public Object evaluate(final QueryState state) throws SelleViaException {
		final GeneratorContext gctx = (GeneratorContext)state.currentContext();
		final GenElement elem;
		final LocationPath[] locationList;
		if (this.locations != null) {
			// A null start element returns the shared empty array instead of reaching the path
			// lookup.
			if ((elem = (argCount == 1 ? gctx.currentElement() : (GenElement)args[0].evaluate(state))) == null) {
				return MathUtil.EMPTY_ARRAY;
			}
			locationList = this.locations;
		}
		else if (lpath != null) {
			if ((elem = (argCount == 1 ? gctx.currentElement() : (GenElement)args[0].evaluate(state))) == null) {
				return MathUtil.EMPTY_ARRAY;
			}
			// Only the last element type is cached, and types are compared by reference, so
			// alternating types parse again.
			if (this.cachedKey != elem.getType()) {
				this.cachedKey = elem.getType();
				this.cachedLocations = gctx.parseLocationPath(elem.getType(), lpath);
			}
			locationList = this.cachedLocations;
		}
		else {
			final GenElement startElement;
			final String lpath;
			// The local lpath shadows the field of that name and holds the path text evaluated for
			// this call.
			if (argCount == 1) {
				startElement = gctx.currentElement();
				lpath = (String)args[0].evaluate(state);
			}
			else {
				startElement = (GenElement)args[0].evaluate(state);
				lpath = (String)args[1].evaluate(state);
			}
			if (startElement == null) {
				return MathUtil.EMPTY_ARRAY;
			}
			elem = startElement;
			locationList = gctx.parseLocationPath(startElement.getType(), lpath);
		}
		return gctx.selectElementsFrom(elem, locationList);
	}
}
