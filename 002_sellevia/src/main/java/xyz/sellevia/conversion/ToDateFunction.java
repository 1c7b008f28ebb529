/*
 * Implements the query function toDate(), registered with one argument of the shared object
 * parameter definition; each evaluation computes the argument and returns whatever MathUtil.toDate
 * makes of it.
 */
package xyz.sellevia.conversion;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.DateFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * sellevia function: <code>toDate()</code>.
 */
public final class ToDateFunction extends DateFunction {
		
	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toDate",
			new ArgDef[] { objArg },
			null,
			new ToDateFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
    	Object obj = args[0].evaluate(xs);
    	// No checks happen here; null and unconvertible input are handled entirely by
    	// MathUtil.toDate.
    	return MathUtil.toDate(obj);
	}
	
}
