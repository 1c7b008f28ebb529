package xyz.sellevia.core.generator.functions.common;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.functions.param.StringParamFunction;
import xyz.sellevia.query.StringQuery;

/**
 * Registers the generator's string functions: string queries and string template parameters.
 */
public abstract class StringFunctions
{
	public static void register(FunctionRegistry r)
	{
		StringQuery.register(r);
		StringParamFunction.registerGetStringParam(r);
	}
}
