/*
 * Takes one element from an enumeration under two names, advancing it by one, or returns null when
 * it is null or exhausted.
 */
package xyz.sellevia.query.enumeration;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

public final class NextElement extends BaseQuery {
	
	public NextElement() {
		super();
	}

	public static void register(FunctionRegistry reg) {
		reg.declareFunctions(new String[] { "nextElement", "next" }, new ArgDef[] { FunctionParams.eParam }, null, null, new NextElement());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		Enumeration e;
		if ((e = (Enumeration)args[0].evaluate(qs)) != null && e.hasMoreElements()) {
			// Each call consumes an element, so repeated calls on the same enumeration walk
			// through it.
			return e.nextElement();
		}
		return null;
	}
}
