/*
 * Runs a step query once for each element of an enumeration, with the step variable bound to that
 * element, and returns how many elements were visited. The step query's results are thrown away,
 * so any effect comes from evaluating it.
 */
package xyz.sellevia.query.enumeration;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

public final class IterateEnum extends IntegerFunction {
	public static void register(FunctionRegistry reg) {
		reg.declareFunction("iterate", new ArgDef[] { FunctionParams.eParam, FunctionParams.stepVarParam, FunctionParams.stepQueryParam }, null, new IterateEnum());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		Enumeration e = (Enumeration)args[0].evaluate(qs);
		FlexVar var = (FlexVar)args[1].evaluate(qs);
		FlexQuery stepQuery = (FlexQuery)args[2].evaluate(qs);
		Object el;
		int count = 0;
		// The null check sits inside the loop condition, so a null enumeration returns a count of
		// 0.
		while (e != null && e.hasMoreElements()) {
			count++;
			el = e.nextElement();
			if (var != null) {
				var.set(el);
			}
			// Without a step query, the loop still consumes and counts every element.
			if (stepQuery != null) {
				qs.evaluate(stepQuery);
			}
		}
		// The enumeration is exhausted by now, so the returned count matches the count function
		// applied to the same input.
		return MathUtil.boxInt(count);
	}
}
