/*
 * Filters and maps an enumeration through an accept query and an optional new-element query,
 * binding each element to the given variable first. Three names share the same two argument lists.
 * When neither query is given, the input enumeration is returned without being read, not copied.
 */
package xyz.sellevia.query.enumeration;

import java.util.Enumeration;
import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

public final class EnumerationToEnum extends BaseQuery {
	
	public EnumerationToEnum() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry reg) {
		reg.declareFunctionSets(
				new String[] { "convertToEnum", "convertEnum", "filterEnum" },
				new ArgDef[][] { { FunctionParams.eParam, FunctionParams.varParam, FunctionParams.acceptQueryParam }, { FunctionParams.eParam, FunctionParams.varParam, FunctionParams.acceptQueryParam, FunctionParams.newElementQueryParam } }, 
				new int[] { 0, 3, 3 }, null, new EnumerationToEnum());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		Enumeration e;
		FlexVar var;
		FlexQuery acceptFilter;
		FlexQuery newElQuery;
		// without a filter or element query the input enumeration is returned as is
		if ((e = (Enumeration)args[0].evaluate(qs)) != null && e.hasMoreElements()) {
			var = (FlexVar)args[1].evaluate(qs);
			acceptFilter = (FlexQuery)args[2].evaluate(qs);
			newElQuery = (argCount > 3 ? (FlexQuery)args[3].evaluate(qs) : null);
			if (acceptFilter != null) {
				Vector v = new Vector();
				// A do-while is enough here because the enclosing test has already seen at least
				// one element.
				do {
					Object el = e.nextElement();
					if (var != null) {
						var.set(el);
					}
					if (qs.matches(acceptFilter)) {
						v.add(newElQuery != null ? qs.evaluate(newElQuery) : el);
					}
				} while (e.hasMoreElements());
				// The input has been read to the end at this point, so it is replaced by an
				// enumeration over the collected results.
				e = v.elements();
			}
			else if (newElQuery != null) {
				Vector v = new Vector();
				do {
					Object el = e.nextElement();
					if (var != null) {
						var.set(el);
					}
					// Without a filter, every element maps to exactly one query result, so output
					// and input have the same length.
					v.add(qs.evaluate(newElQuery));
				} while (e.hasMoreElements());
				e = v.elements();
			}
		}
		return e;
	}
}
