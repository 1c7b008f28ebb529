/*
 * Builds an enumeration from the evaluated arguments, pinning every Assertions object it sees on
 * the way. Assertions found directly among the arguments are pinned one by one, and those inside
 * array arguments are pinned through Assertions.pinAll. The kind of enumeration returned depends
 * on whether every argument is an Assertions object.
 */
package xyz.sellevia.query.enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.util.Assertions;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.ArrayEnumeration;
import xyz.sellevia.util.ChainedEnumeration;
import xyz.sellevia.util.SingleElementEnumeration;

public final class EnumFactory extends BaseQuery {
	
	public EnumFactory() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry reg) {
		reg.declareFunction("Enum", new ArgDef[] { FunctionParams.elementsParam }, null, new EnumFactory());
	}
	@Override
	public final Object evaluate(QueryState qs) throws SelleViaException {
		Object[] args;
		int len;
		// These are the evaluated argument values, a local that hides the args field used by the
		// other functions.
		args = evaluateArgs(qs);
		// A single Assertions argument is pinned and then returned as the only element.
		if ((len = args.length) == 1 && (args[0] instanceof Assertions)) {
			((Assertions)args[0]).pin();
			return new SingleElementEnumeration(args[0]);
		}
		else {
			Object el;
			int i = len;
			// len ends up as the number of arguments that are not Assertions instances
			while (--i >= 0) {
				// The loop runs backwards over all arguments, so every Assertions object is pinned
				// before anything is returned.
				if ((el = args[i]) instanceof Assertions) {
					((Assertions)el).pin();
					--len;
				}
				else if (el instanceof Object[]) {
					Assertions.pinAll((Object[])el);
				}
			}
			// Only when every argument was an Assertions object does the enumeration run over the
			// arguments themselves. Example: two Assertions arguments take len from 2 to 0. With
			// no arguments at all, len starts at 0 and an empty argument array is used.
			if (len == 0) {
				return new ArrayEnumeration(args);
			}
			// Any argument that is not an Assertions object, such as an array whose entries were
			// pinned above, leads to the chained form.
			return new ChainedEnumeration(args);
		}
	}
}
