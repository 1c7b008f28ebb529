package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.c.a.b.a.elementops.ElementOpQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "findElementByKey". It returns the first element filed under the key, or the
 * first one the filter accepts; null when there is none.
 */
public final class MappedElementQuery extends ElementOpQuery {
    public MappedElementQuery() {
        super(GOMElement.CLASS);
    }

    public static void register(FunctionRegistry f1) {
        f1.declareFunctionSets("findElementByKey",
            new ArgDef[][] {
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg, QueryKeys.filterQueryArg}
            },
            FunctionCategories.DEFAULT, new MappedElementQuery());
    }

    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        MultiIndex w1 = resolveIndex(g1);
        Object key = args[1].evaluate(g1);
        FlexQuery q1 = (argCount > 2)? (FlexQuery)args[2].evaluate(g1) : null;
        if(q1 != null) {
            return w1.firstMatching((GeneratorContext)g1.currentContext(), key, q1);
        }
        return w1.firstOf(key);
    }
}
