/*
 * Implements the findElementsByLPath variant whose first argument supplies the context element, so
 * every other argument sits one position later than in the current-element form. Location paths
 * are chosen from a precomputed list, from a path text parsed and cached per element type, or from
 * the second argument parsed on each call. The matches are then either collected into a list
 * enumeration or enumerated by the generator context with the filter query and an optional key
 * query.
 */
package xyz.sellevia.lpath.query;

import java.util.Enumeration;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.MathUtil;

/**
 * The function finds all node elements matching an LPath expression from
 * the specified context element.
 * <p>Up to two optional queries can be applied on the result set.</p>
 * <pre><code>def findElementsByLPath(contextElement, lPathQuery, [filterQuery, [keyQuery]]) : enumeration</code></pre>
 * <p>An empty enumeration is returned when the context element is null.</p>
 */
public final class FindElementsByLPathFrom extends AbstractLPathFunction {
	public FindElementsByLPathFrom() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findElementsByLPath", new ArgDef[][] {
				{ QueryKeys.elementType, QueryKeys.lpathKey },
				{ QueryKeys.elementType, QueryKeys.lpathKey, QueryKeys.filterQueryArg },
				{ QueryKeys.elementType, QueryKeys.lpathKey, QueryKeys.filterQueryArg, QueryKeys.filterKeyQueryKey },
		}, FunctionGroups.GENERATOR, new FindElementsByLPathFrom());
	}

	@Override
	public Object evaluate(final QueryState state) throws SelleViaException {
		final GenElement elem = (GenElement)args[0].evaluate(state);
		// A null context element yields the shared empty enumeration before the path or filter
		// arguments are evaluated.
		if (elem == null) {
			return MathUtil.EMPTY_ENUMERATION;
		}
		final GeneratorContext gctx = (GeneratorContext)state.currentContext();
		final LocationPath[] locationList;
		if (this.locations != null) {
			locationList = this.locations;
		}
		else if (lpath != null) {
			// The cache holds only the parse for the last element type seen, and types are
			// compared by reference.
			if (this.cachedKey != elem.getType()) {
				this.cachedKey = elem.getType();
				this.cachedLocations = gctx.parseLocationPath(elem.getType(), lpath);
			}
			locationList = this.cachedLocations;
		}
		else {
			final String lpathStr = (String)args[1].evaluate(state);
			locationList = gctx.parseLocationPath(elem.getType(), lpathStr);
		}
		final Enumeration result;
		// With three arguments the filter is args[2] and the key query is null; with four, args[3]
		// becomes the key query.
		if (argCount > 2) {
			result =  gctx.enumerateFiltered(elem, locationList, (FlexQuery)args[2].evaluate(state), (argCount > 3 ? (FlexQuery)args[3].evaluate(state) : null));
		}
		else {
			result = new ListEnumerator(gctx.collectElements(elem, locationList));
		}
		return result;
	}
}
