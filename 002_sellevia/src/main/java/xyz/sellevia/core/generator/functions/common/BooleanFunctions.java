/*
 * Registers the boolean query functions and the boolean template parameter functions on a function
 * registry through one static call; the class keeps no state.
 */
package xyz.sellevia.core.generator.functions.common;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.functions.param.GetBooleanParam;
import xyz.sellevia.functions.param.HasParamValueFunction;
import xyz.sellevia.query.BooleanQuery;
import xyz.sellevia.query.ExecBooleanQuery;
import xyz.sellevia.query.ParseBooleanQuery;

/**
 * Registers the generator's boolean functions: boolean queries and boolean template parameters.
 */
public abstract class BooleanFunctions
{
	/**
	 * Passes the same registry to each function class's own registration, one after another.
	 */
	public static void register(FunctionRegistry r)
	{
		BooleanQuery.register(r);
		ParseBooleanQuery.register(r);
		ExecBooleanQuery.register(r);
		GetBooleanParam.register(r);
		HasParamValueFunction.registerHasParamValue(r);
	}
}
