/*
 * Registers the numeric template parameter functions, the general number one and the integer one,
 * on the given registry through one static call.
 */
package xyz.sellevia.core.generator.functions.common;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.functions.param.GetIntParam;
import xyz.sellevia.functions.param.NumberParamFunction;

/**
 * Registers the generator's number functions: numeric template parameters.
 */
public abstract class NumberFunctions
{
	public static void register(FunctionRegistry r)
	{
		NumberParamFunction.registerGetNumberParam(r);
		GetIntParam.register(r);
	}
}
