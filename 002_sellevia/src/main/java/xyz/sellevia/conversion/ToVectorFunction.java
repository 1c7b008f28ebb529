/*
 * Implements the query function toVector(), registered with one argument of the shared object
 * parameter definition and declared through the base constructor as yielding a VECTOR.
 */
package xyz.sellevia.conversion;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.query.params.FunctionParams;

/**
 * sellevia function: <code>toVector()</code>.
 */
public final class ToVectorFunction extends BaseQuery {
	
	public ToVectorFunction() {
		super(VECTOR);
	}
	
	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toVector",
			new ArgDef[] { objArg },
			null,
			new ToVectorFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
		Object obj = args[0].evaluate(xs);
		// All conversion rules, including those for null and single values, live in
		// TypeUtil.toVector.
		return TypeUtil.toVector(obj);
	}
	
}
