/*
 * Implements removeElementsByKey in two forms, with and without a filter. The function evaluates
 * the key, and evaluates the filter query only in the three-argument form. It then resolves the
 * element map and hands the key, the filter and the generator context to removeMatching. The count
 * that removeMatching returns is boxed as the Integer result.
 */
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

    public static void register(FunctionRegistry registry) {
        // Both argument lists share one name, and argCount at evaluation time tells them apart.
        registry.declareFunctionSets("removeElementsByKey",
            new ArgDef[][] {
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg, QueryKeys.filterQueryArg}
            },
            FunctionCategories.DEFAULT, new RemoveElementsByKeyQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        // Here the key and filter are evaluated before the map is resolved, the reverse of the
        // order used in findElementByKey.
        Object key = args[1].evaluate(state);
        // A filter expression that yields null is passed on as null, just as in the two-argument
        // form.
        FlexQuery filter = (argCount > 2)? (FlexQuery)args[2].evaluate(state) : null;
        // without a filter, removeMatching removes all
        return MathUtil.boxInt(resolveIndex(state).removeMatching(
            (GeneratorContext)state.currentContext(), key, filter));
    }
}
