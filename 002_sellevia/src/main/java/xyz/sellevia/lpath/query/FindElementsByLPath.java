/*
 * Implements the findElementsByLPath query function with one to three arguments. It picks the
 * location paths to follow from the current element, then either collects every match into a list
 * enumeration or hands the paths, with a filter query and an optional key query, to the generator
 * context for a filtered enumeration. The paths come from a precomputed list, from a path text
 * parsed and cached per element type, or from the first argument parsed anew on each call.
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

/**
 * The function finds all node elements matching an LPath expression,
 * starting from the current element.
 * <p>In addition, up to two optional queries can be specified.</p>
 * <pre><code>def findElementsByLPath(lpathQuery, [filterQuery, [keyQuery]]) : enumeration</code></pre>
 */
public final class FindElementsByLPath extends AbstractLPathFunction {
	public FindElementsByLPath() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findElementsByLPath", new ArgDef[][] {
				{ QueryKeys.lpathKey },
				{ QueryKeys.lpathKey, QueryKeys.filterQueryArg },
				{ QueryKeys.lpathKey, QueryKeys.filterQueryArg, QueryKeys.filterKeyQueryKey },
		}, FunctionGroups.GENERATOR, new FindElementsByLPath());
	}

	@Override
	public Object evaluate(final QueryState state) throws SelleViaException {
		final GeneratorContext gctx = (GeneratorContext)state.currentContext();
		final GenElement elem = gctx.currentElement();
		final LocationPath[] locationList;
		if (this.locations != null) {
			locationList = this.locations;
		}
		else if (lpath != null) {
			// One-entry cache keyed by the element type's identity: a call with the same type as
			// the previous one reuses the parsed paths, while alternating types re-parse on every
			// call.
			if (this.cachedKey != elem.getType()) {
				this.cachedKey = elem.getType();
				this.cachedLocations = gctx.parseLocationPath(elem.getType(), lpath);
			}
			locationList = this.cachedLocations;
		}
		else {
			// Here the path text is evaluated and parsed on every call, with no caching.
			final String lpathStr = (String)args[0].evaluate(state);
			locationList = gctx.parseLocationPath(elem.getType(), lpathStr);
		}
		final Enumeration result;
		if (argCount > 1) {
			result =  gctx.enumerateFiltered(elem, locationList, (FlexQuery)args[1].evaluate(state), (argCount > 2 ? (FlexQuery)args[2].evaluate(state) : null));
		}
		else {
			result = new ListEnumerator(gctx.collectElements(elem, locationList));
		}
		return result;
	}
}
