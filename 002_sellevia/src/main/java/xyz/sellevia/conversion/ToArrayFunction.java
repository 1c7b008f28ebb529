package xyz.sellevia.conversion;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.query.params.FunctionParams;

/**
 * sellevia function: <code>toArray()</code>
 */
public final class ToArrayFunction extends BaseQuery {
		
	public ToArrayFunction() {
		// Declares the result type as an object array.
		super(OBJECT_ARRAY);
	}

	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toArray",
			new ArgDef[] { objArg },
			null,
			new ToArrayFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
    	Object obj = args[0].evaluate(xs);
    	// All conversion rules live in TypeUtil.toArray; this function only evaluates its single
    	// argument and passes the result on.
    	return TypeUtil.toArray(obj);
	}
	
}
