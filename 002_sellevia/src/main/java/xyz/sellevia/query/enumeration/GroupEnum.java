/*
 * Splits an enumeration into groups of consecutive elements that share a grouping key, and returns
 * an enumeration of Vectors. Each element is bound to the variable before the key query runs, so
 * the key is computed per element. Only neighbouring elements are compared, so equal keys that are
 * far apart form separate groups.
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

public final class GroupEnum extends BaseQuery {
	
	public GroupEnum() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry reg) {
		reg.declareFunction("groupEnum", new ArgDef[] { FunctionParams.eParam, FunctionParams.varParam, new ArgDef("groupingKeyQuery", FLEX_QUERY) }, null, new GroupEnum());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		Enumeration e = (Enumeration)args[0].evaluate(qs);
		FlexVar var = (FlexVar)args[1].evaluate(qs);
		FlexQuery keyQuery = (FlexQuery)args[2].evaluate(qs);
		Vector groups = new Vector();
		if (e != null && e.hasMoreElements()) {
			Vector currGroup = new Vector();
			// Without a key query, every element goes into one single group.
			if (keyQuery == null) {
				do {
					currGroup.add(e.nextElement());
				} while (e.hasMoreElements());
			}
			else {
				Object el;
				Object groupKey;
				Object currGroupKey = null;
				boolean first = true;
				do {
					el = e.nextElement();
					if (var != null) {
						var.set(el);
					}
					// start a new group whenever the grouping key changes
					if ((groupKey = qs.evaluate(keyQuery)) != currGroupKey && !first && (groupKey == null || !groupKey.equals(currGroupKey))) {
						groups.add(currGroup);
						currGroup = new Vector();
					}
					currGroup.add(el);
					currGroupKey = groupKey;
					first = false;
				} while (e.hasMoreElements());
			}
			// The last open group is added after the loop, and an empty or null input yields an
			// enumeration with no groups.
			groups.add(currGroup);
		}
		return groups.elements();
	}
}
