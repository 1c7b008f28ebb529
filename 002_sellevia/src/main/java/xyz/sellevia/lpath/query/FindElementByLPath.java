/*
 * Registers a query that returns the first element selected by LPath, starting from the current
 * element in the one-argument form or from the first argument in the two-argument form. evaluate
 * takes paths parsed at resolve time, a parse of the stored path string cached per target type, or
 * a parse of the path argument on each call. Unlike the check queries it hands back the element
 * from findFirstElement instead of releasing it.
 */
package xyz.sellevia.lpath.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.lpath.LocationPath;

/**
 * Finds a subelement by LPath from a parameter <code>GenElement</code>
 * evaluation result. For the one-parameter form of the query, uses current
 * context element as a starting point.
 * <p>
 * Technically, the parameter expression must evaluate to <code>GenElement</code>.
 */
public final class FindElementByLPath
	extends AbstractLPathFunction {

	public FindElementByLPath() {
		super(GOMElement.CLASS);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findElementByLPath",
			new ArgDef[][]{
					{QueryKeys.lpathKey},
					{QueryKeys.elementType,QueryKeys.lpathKey}
			},
			FunctionGroup.DEFAULT,
			new FindElementByLPath());
	}
	
	@Override
	public final Object evaluate(QueryState state)
		throws SelleViaException
	{
		GeneratorContext ctx = (GeneratorContext)state.currentContext();

		GenElement target;
		LocationPath[] locations;
		
		if(this.locations != null)
		{
			// One argument means the current element is the start; otherwise args[0] supplies it.
			target = (argCount == 1)
					? ctx.currentElement()
					: (GenElement)args[0].evaluate(state);
			
			// A null start element yields null without touching the paths.
			if(target == null)
				return null;
	
			locations = this.locations;
		}
		else if(this.lpath != null)
		{
			target = (argCount == 1)
					? ctx.currentElement()
					: (GenElement)args[0].evaluate(state);
			
			if(target == null)
				return null;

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
			// Here key holds the LPath string read from the last argument.
			String key;
			if(argCount == 1)
			{
				target = ctx.currentElement();
				key = (String)args[0].evaluate(state);
			}
			else
			{
				target = (GenElement)args[0].evaluate(state);
				key = (String)args[1].evaluate(state);
			}

			if(target == null)
				return null;

			locations = ctx.parseLocationPath(target.getType(), key);
		}

		// The found element is returned unreleased, so the caller takes it over.
		return ctx.findFirstElement(target, locations);
	}

}
