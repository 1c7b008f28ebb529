package xyz.sellevia.core.generator.functions.common;

import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.functions.param.GetArrayParam;
import xyz.sellevia.query.enumeration.ArrayToEnum;
import xyz.sellevia.query.enumeration.GroupEnum;
import xyz.sellevia.query.enumeration.VectorToEnum;

/**
 * Registers the generator's array and enumeration functions: array template parameters and the
 * conversions of arrays and vectors into enumerations.
 */
public abstract class ArrayFunctions
{
	public static void register(FunctionRegistry r)
	{
		GetArrayParam.register(r);
		ArrayToEnum.register(r);
		VectorToEnum.register(r);
		GroupEnum.register(r);
	}
}
