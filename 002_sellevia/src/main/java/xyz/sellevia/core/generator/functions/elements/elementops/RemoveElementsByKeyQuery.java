package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.c.a.b.a.elementops.ElementOpQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "removeElementsByKey". It removes every element filed under the key, or only
 * those the filter accepts, and returns how many were removed.
 */
public final class RemoveElementsByKeyQuery extends ElementOpQuery {
    public RemoveElementsByKeyQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry f1) {
        f1.declareFunctionSets("removeElementsByKey",
            new ArgDef[][] {
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg, QueryKeys.filterQueryArg}
            },
            FunctionCategories.DEFAULT, new RemoveElementsByKeyQuery());
    }

    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        Object key = args[1].evaluate(g1);
        FlexQuery q1 = (argCount > 2)? (FlexQuery)args[2].evaluate(g1) : null;
        // without a filter, removeMatching removes all
        return MathUtil.boxInt(resolveIndex(g1).removeMatching(
            (GeneratorContext)g1.currentContext(), key, q1));
    }
}
