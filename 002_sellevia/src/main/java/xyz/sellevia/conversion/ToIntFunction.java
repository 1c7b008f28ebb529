/*
 * Implements the query function toInt(), registered with one argument of the shared object
 * parameter definition; evaluate computes that argument each time and returns MathUtil.toInt of
 * it.
 */
package xyz.sellevia.conversion;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * sellevia function <code>toInt()</code>.
 */
public final class ToIntFunction extends IntegerFunction {

	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toInt",
			new ArgDef[] { objArg },
			null,
			new ToIntFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
    	Object obj = args[0].evaluate(xs);
    	// How fractions, null and text are turned into an integer is decided entirely by
    	// MathUtil.toInt.
    	return MathUtil.toInt(obj);
	}
	
}
