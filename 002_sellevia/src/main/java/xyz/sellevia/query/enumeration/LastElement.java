/*
 * Returns the final element of an enumeration by reading all of it, or null when the enumeration
 * is null or empty.
 */
package xyz.sellevia.query.enumeration;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

public final class LastElement extends BaseQuery {
	public LastElement() {
		super();
	}
	public static void register(FunctionRegistry reg) {
		reg.declareFunction("last", new ArgDef[] { FunctionParams.eParam }, null, new LastElement());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		Enumeration e;
		Object lastEl = null;
		if ((e = (Enumeration)args[0].evaluate(qs)) != null) {
			while (e.hasMoreElements()) {
				// Each element overwrites the last one, so the whole input is consumed.
				lastEl = e.nextElement();
			}
		}
		// A null result cannot tell an empty enumeration apart from one whose last element is
		// null.
		return lastEl;
	}
}
