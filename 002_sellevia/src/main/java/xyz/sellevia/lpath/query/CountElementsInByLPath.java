/*
 * Registers an integer query that counts elements selected by LPath from an element given as the
 * first argument, optionally narrowed by a filter query and a filter key query. It shares the
 * registered name countElementsByLPath with the current-element variant, but every signature here
 * starts with the element argument. Location paths come from the resolve-time parse, a per-type
 * cached parse of the stored string, or a parse of the path argument on each call.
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
 * Counts occurrences of subelements by LPath, starting from a given element
 * <p>
 * The query has first parameter that must evaluate to {@link GenElement}. 
 */
public final class CountElementsInByLPath
	extends AbstractLPathFunction
{

	public CountElementsInByLPath() {
		super(INTEGER);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("countElementsByLPath",
			new ArgDef[][] {
				{
					QueryKeys.elementType,
					QueryKeys.lpathKey
				},
				{
					QueryKeys.elementType,
					QueryKeys.lpathKey,
					QueryKeys.filterQueryArg
				},
				{
					QueryKeys.elementType,
					QueryKeys.lpathKey,
					QueryKeys.filterQueryArg,					
					QueryKeys.filterKeyQueryKey
				},
			},
			FunctionGroup.DEFAULT,
			new CountElementsInByLPath());
	}

	@Override
	public final Object evaluate(QueryState state)
		throws SelleViaException
	{
		GenElement target = (GenElement)args[0].evaluate(state);

		// A null start element yields zero before any path is evaluated or parsed.
		if(target == null)
		{
			return MathUtil.ZERO;
		}

		GeneratorContext ctx = (GeneratorContext)state.currentContext();

		int count = 0;
		LocationPath[] locations = null;

		if(this.locations != null)
		{
			locations = this.locations;
		}
		else if(this.lpath != null)
		{
			// The parse is redone only when the target's type differs by identity from cachedKey.
			if(this.cachedKey != target.getType())
			{
				this.cachedKey = target.getType();
				this.cachedLocations = ctx.parseLocationPath(target.getType(), this.lpath);
			}

			locations = this.cachedLocations;
		}
		else
		{
			String lpath = (String)args[1].evaluate(state);
			locations = ctx.parseLocationPath(target.getType(), lpath);
		}

		// Two arguments call countElements; three call countFiltered with a null key query; four
		// pass both filters, for example (elm, path, filter, key).
		count = (argCount > 2)
				? ctx.countFiltered(
					target,
					locations,
					(FlexQuery)args[2].evaluate(state),
					(argCount > 3) ? (FlexQuery)args[3].evaluate(state) : null)
				: ctx.countElements(target, locations);

		return MathUtil.boxInt(count);
	}
	

}
