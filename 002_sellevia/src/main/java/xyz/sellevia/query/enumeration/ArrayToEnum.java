/*
 * Turns an array into an enumeration, optionally keeping only elements that pass an accept query
 * and optionally replacing each kept element with the result of a new-element query. Each element
 * is first bound to the given variable, so both queries run with that variable set to it. The
 * result is collected into a fresh Vector, so the returned enumeration never reads from the input
 * array.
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

public final class ArrayToEnum extends BaseQuery {
	
	public ArrayToEnum() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry reg) {
		// Both argument lists register under one name; the four-argument form adds the new-element
		// query, and argCount tells evaluate which form was called.
		reg.declareFunctionSets("convertToEnum", new ArgDef[][] { { FunctionParams.aParam, FunctionParams.varParam, FunctionParams.acceptQueryParam }, { FunctionParams.aParam, FunctionParams.varParam, FunctionParams.acceptQueryParam, FunctionParams.newElementQueryParam } }, null, new ArrayToEnum());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		FlexVar var;
		FlexQuery acceptFilter;
		FlexQuery newElQuery;
		Vector result = new Vector();
		Object[] a;
		// A null or empty array skips evaluating the other arguments and yields an empty
		// enumeration rather than null.
		if ((a = (Object[])args[0].evaluate(qs)) != null && a.length > 0) {
			var = (FlexVar)args[1].evaluate(qs);
			acceptFilter = (FlexQuery)args[2].evaluate(qs);
			newElQuery = (argCount > 3 ? (FlexQuery)args[3].evaluate(qs) : null);
			if (acceptFilter != null) {
				for (Object el : a) {
					if (var != null) {
						var.set(el);
					}
					// Example: elements a, b, c where only b passes the filter and there is no
					// element query gives an enumeration of just b; the element query runs only
					// for accepted elements.
					if (qs.matches(acceptFilter)) {
						result.add(newElQuery != null ? qs.evaluate(newElQuery) : el);
					}
				}
			}
			else if (newElQuery != null) {
				for (Object el : a) {
					if (var != null) {
						var.set(el);
					}
					result.add(qs.evaluate(newElQuery));
				}
			}
			else {
				// With neither query the variable is never set and elements are copied unchanged.
				for (Object el : a) {
					result.add(el);
				}
			}
		}
		return result.elements();
	}
}
