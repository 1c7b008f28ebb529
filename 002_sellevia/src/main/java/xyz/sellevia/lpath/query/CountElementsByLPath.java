/*
 * Registers an integer query that counts elements selected by LPath from the current context
 * element, optionally narrowed by a filter query and a filter key query. Location paths come from
 * the resolve-time parse, a parse of the stored path string cached per target type, or a parse of
 * the path argument on each call. countFiltered handles the filtered forms and countElements the
 * plain one.
 */
package xyz.sellevia.lpath.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.util.MathUtil;

/**
 * Counts occurrences of subelements by LPath, starting from the current
 * context element. Optional parameters give filter queries for the count.
 */
public final class CountElementsByLPath
	extends AbstractLPathFunction {

	public CountElementsByLPath() {
		super(INTEGER);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("countElementsByLPath",
			new ArgDef[][] {
				{
					QueryKeys.lpathKey
				},
				{
					QueryKeys.lpathKey,
					QueryKeys.filterQueryArg,					
				},
				{
					QueryKeys.lpathKey,
					QueryKeys.filterQueryArg,					
					QueryKeys.filterKeyQueryKey
				},
			},
			FunctionGroup.DEFAULT,
			new CountElementsByLPath());
	}

	@Override
	public final Object evaluate(QueryState state)
		throws SelleViaException
	{
		GeneratorContext ctx = (GeneratorContext)state.currentContext();

		GenElement target = ctx.currentElement();

		LocationPath[] locations = null;

		if(this.locations != null)
		{
			locations = this.locations;
		}
		else if(this.lpath != null)
		{
			// The parse is redone only when the current element's type differs by identity from
			// cachedKey.
			if(this.cachedKey != target.getType())
			{
				this.cachedKey = target.getType();
				this.cachedLocations = ctx.parseLocationPath(target.getType(), this.lpath);
			}

			locations = this.cachedLocations;
		}
		else
		{
			String lpath = (String)args[0].evaluate(state);
			locations = ctx.parseLocationPath(target.getType(), lpath);
		}

		// One argument calls countElements; two call countFiltered with a null key query; three
		// pass both filters, so (path, filter) becomes countFiltered(target, locations, filter,
		// null).
		int count = (argCount > 1)
				? ctx.countFiltered(
					target,
					locations,
					(FlexQuery)args[1].evaluate(state),
					(argCount > 2) ? (FlexQuery)args[2].evaluate(state) : null)
				: ctx.countElements(target, locations);

		// The count is boxed through MathUtil.
		return MathUtil.boxInt(count);
	}

}
