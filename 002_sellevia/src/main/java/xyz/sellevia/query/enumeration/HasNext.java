/*
 * Reports whether an enumeration has another element, and is registered under two names. A null
 * enumeration gives false.
 */
package xyz.sellevia.query.enumeration;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

public final class HasNext extends BooleanFunction {
	public static void register(FunctionRegistry reg) {
		reg.declareFunctions(new String[] { "hasMoreElements", "hasNext" }, new ArgDef[] { FunctionParams.eParam }, null, null, new HasNext());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		Enumeration e;
		// Only hasMoreElements is called, so no element is consumed and a later next still returns
		// the same element.
		if ((e = (Enumeration)args[0].evaluate(qs)) != null && e.hasMoreElements()) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
