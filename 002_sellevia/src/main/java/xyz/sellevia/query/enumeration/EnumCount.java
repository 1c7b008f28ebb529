/*
 * Counts the elements of an enumeration by reading it to the end, returning the count as a boxed
 * integer. A null enumeration counts as 0.
 */
package xyz.sellevia.query.enumeration;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

public final class EnumCount extends IntegerFunction {
	public static void register(FunctionRegistry reg) {
		reg.declareFunction("count", new ArgDef[] { FunctionParams.eParam }, null, new EnumCount());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		int count = 0;
		Enumeration e;
		// Counting consumes the enumeration, so the same enumeration object has no elements left
		// for later use.
		if ((e = (Enumeration)args[0].evaluate(qs)) != null) {
			while (e.hasMoreElements()) {
				count++;
				e.nextElement();
			}
		}
		return MathUtil.boxInt(count);
	}
}
