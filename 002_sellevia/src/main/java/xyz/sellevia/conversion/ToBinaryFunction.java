/*
 * Implements the query function toBinary(), which evaluates its single argument and passes it
 * through only when it already is a Binary.
 */
package xyz.sellevia.conversion;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.util.Binary;
import xyz.sellevia.query.params.FunctionParams;

/**
 * sellevia function: <code>toBinary()</code>.
 */
public final class ToBinaryFunction extends BaseQuery {
		
	public ToBinaryFunction() {
		super(BINARY);
	}

	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toBinary",
			new ArgDef[] { objArg },
			null,
			new ToBinaryFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
    	Object obj = args[0].evaluate(xs);
    	// No conversion is attempted: a string, a number or any other non-Binary value, including
    	// null, yields null.
    	if (obj instanceof Binary)
    		return obj;
	    else
		    return null;
	}
	
}
