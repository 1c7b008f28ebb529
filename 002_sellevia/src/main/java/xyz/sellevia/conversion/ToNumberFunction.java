/*
 * Implements the query function toNumber(), registered with one argument of the shared object
 * parameter definition; evaluate computes that argument on each call and returns MathUtil.toNumber
 * of it.
 */
package xyz.sellevia.conversion;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.NumberFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * sellevia function: <code>toNumber()</code>.
 */
public final class ToNumberFunction extends NumberFunction {

	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toNumber",
			new ArgDef[] { objArg },
			null,
			new ToNumberFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
    	Object obj = args[0].evaluate(xs);
    	// This function adds no checks of its own; null and unparsable input behave as
    	// MathUtil.toNumber decides.
    	return MathUtil.toNumber(obj);
	}
	
}
