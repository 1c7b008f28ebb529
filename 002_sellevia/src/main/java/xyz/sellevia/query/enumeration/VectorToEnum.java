/*
 * Turns a Vector into an enumeration, with an optional accept query that keeps elements and an
 * optional new-element query that replaces them. Each element is bound to the variable before
 * either query runs. Results go into a new Vector, so changing the input Vector afterwards does
 * not change the returned enumeration.
 */
package xyz.sellevia.query.enumeration;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

public final class VectorToEnum extends BaseQuery {
	
	public VectorToEnum() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry reg) {
		reg.declareFunctionSets("convertToEnum", new ArgDef[][] { { FunctionParams.vParam, FunctionParams.varParam, FunctionParams.acceptQueryParam }, { FunctionParams.vParam, FunctionParams.varParam, FunctionParams.acceptQueryParam, FunctionParams.newElementQueryParam } }, null, new VectorToEnum());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		FlexVar var;
		FlexQuery acceptFilter;
		FlexQuery newElQuery;
		Vector result = new Vector();
		Vector v;
		// A null or empty Vector skips evaluating the other arguments and yields an empty
		// enumeration.
		if ((v = (Vector)args[0].evaluate(qs)) != null && v.size() > 0) {
			var = (FlexVar)args[1].evaluate(qs);
			acceptFilter = (FlexQuery)args[2].evaluate(qs);
			newElQuery = (argCount > 3 ? (FlexQuery)args[3].evaluate(qs) : null);
			if (acceptFilter != null) {
				for (Object el : v) {
					if (var != null) {
						var.set(el);
					}
					// The new-element query runs only for elements the filter accepts. Example:
					// elements 1, 2, 3 where 2 is rejected give the element query's results for 1
					// and 3 only.
					if (qs.matches(acceptFilter)) {
						result.add(newElQuery != null ? qs.evaluate(newElQuery) : el);
					}
				}
			}
			else if (newElQuery != null) {
				for (Object el : v) {
					if (var != null) {
						var.set(el);
					}
					result.add(qs.evaluate(newElQuery));
				}
			}
			else {
				// With neither query, the variable is never set and all elements are copied into
				// the new Vector in one step.
				result.addAll(v);
			}
		}
		return result.elements();
	}
}
