/*
 * Registers a boolean query that selects values by LPath from a start element and tests whether a
 * given value is among them. The short form (lpath, value) starts at the current element, the long
 * form (element, lpath, value) at the given one. evaluate takes location paths parsed at resolve
 * time, a per-type cached parse of the stored path string, or a parse of the path argument on each
 * call, then compares the value against what selectElementsFrom returns.
 */
package xyz.sellevia.lpath.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.lpath.LocationPath;

/**
 * Checks whether the values selected by LPath contain the given value.
 */
public final class CheckValueByLPath
	extends AbstractLPathFunction {
	
	public CheckValueByLPath() {
		super(BOOLEAN);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets(new String[]{"checkValueByLPath", "hasValueByLPath"},
				new ArgDef[][]{
						{
								QueryKeys.lpathKey,
								QueryKeys.valueKey
						},
						{
								QueryKeys.elementType,
								QueryKeys.lpathKey,
								QueryKeys.valueKey
						}
				},
				new int[]{0, 3},
				FunctionGroup.DEFAULT,
				new CheckValueByLPath());
	}
	
	@Override
	public final Object evaluate(QueryState state)
		throws SelleViaException
	{
		GeneratorContext ctx = (GeneratorContext)state.currentContext();
		
		
		LocationPath[] locations = null;
		GenElement target = null;
		Object value = null;
		
		if(this.locations != null)
		{
			// Two arguments means the current element is the start; otherwise the element is
			// args[0]. The value is always the last argument.
			if(argCount == 2) {
				target = ctx.currentElement();
				value = args[1].evaluate(state);
			}
			else {
				target = (GenElement)args[0].evaluate(state);
				value = args[2].evaluate(state);
			}
			
			// A null start element gives false, after the value argument has already been
			// evaluated.
			if(target == null) {
				return Boolean.FALSE;
			}
				
			locations = this.locations;
		}
		else if(this.lpath != null)
		{
			if(argCount == 2) {
				target = ctx.currentElement();
				value = args[1].evaluate(state);
			}
			else {
				target = (GenElement)args[0].evaluate(state);
				value = args[2].evaluate(state);
			}

			if(target == null) {
				return Boolean.FALSE;
			}

			// The cache is keyed by type identity, so repeated targets of one type skip the parse.
			if(this.cachedKey != target.getType())
			{
				this.cachedKey = target.getType();
				this.cachedLocations = ctx.parseLocationPath(target.getType(), this.lpath);
			}

			locations = this.cachedLocations;
		}
		else
		{
			String lpath;
			if(argCount == 2) {
				target = ctx.currentElement();
				lpath = (String)args[0].evaluate(state);
				value = args[1].evaluate(state);
			}
			else {
				target = (GenElement)args[0].evaluate(state);
				lpath = (String)args[1].evaluate(state);
				value = args[2].evaluate(state);
			}
			
			if(target == null) {
				return Boolean.FALSE;
			}
			
			locations = ctx.parseLocationPath(target.getType(), lpath);
		}

		Object[] result;

		// A null selection result gives false.
		if((result = ctx.selectElementsFrom(target, locations)) != null)
		{
			// Matching uses equals, so a value "x" matches a distinct selected object equal to
			// "x".
			if(value != null)
			{
				for(Object o: result)
				{
					if(value.equals(o)) {
						return Boolean.TRUE;
					}
				}
			}
			else
			{
				// For a null value the answer is true only if some selected entry is itself null;
				// an empty selection gives false.
				for(Object o: result)
				{
					if(o == null)
						return Boolean.TRUE;
				}
			}
		}

		return Boolean.FALSE;
	}


}
