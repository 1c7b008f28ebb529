/*
 * Implements the query function time(), registered without arguments, which returns the current
 * moment as a Date rather than as formatted text.
 */
package xyz.sellevia.datetime;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

/**
 * sellevia function <code>time()</code>.
 */
public final class TimeFunction extends xyz.sellevia.api.flexquery.DateFunction {

	public static void register(FunctionRegistry fr) {
		fr.declareFunction(
			"time",
			(ArgDef[])null,
			(Class[])null,
			new TimeFunction() 
		);
	}

	@Override
	public final Object evaluate(QueryState xs) {
		// The clock is read on every evaluation, not once at registration.
		return MathUtil.currentDate();
	}
	
}
