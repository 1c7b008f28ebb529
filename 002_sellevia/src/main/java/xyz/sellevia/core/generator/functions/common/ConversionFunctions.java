package xyz.sellevia.core.generator.functions.common;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.functions.param.GetElementParam;
import xyz.sellevia.functions.param.ParamFunction;
import xyz.sellevia.query.ExecFlexQuery;
import xyz.sellevia.query.FlexQueryFunction;
import xyz.sellevia.query.ParseFlexQuery;

/**
 * Registers the generator's query conversion functions: creating, parsing and executing queries,
 * and the untyped and element template parameters.
 */
public abstract class ConversionFunctions
{
	public static void register(FunctionRegistry r)
	{
		FlexQueryFunction.register(r);
		ParseFlexQuery.register(r);
		ExecFlexQuery.register(r);
		ParamFunction.registerGetParam(r);
		GetElementParam.register(r);
	}
}
