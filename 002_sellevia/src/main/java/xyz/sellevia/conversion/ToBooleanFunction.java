/*
 * Implements the query function toBoolean(), registered with one argument of the shared object
 * parameter definition; evaluate computes that argument on each call and hands it to
 * MathUtil.toBoolean.
 */
package xyz.sellevia.conversion;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * sellevia function <code>toBoolean()</code>.
 */
public final class ToBooleanFunction extends BooleanFunction {

	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toBoolean",
			new ArgDef[] { objArg },
			null,
			new ToBooleanFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
    	Object obj = args[0].evaluate(xs);
    	// Every conversion rule, including what null or text becomes, lives in MathUtil.toBoolean.
    	return MathUtil.toBoolean(obj);
	}
	
}
