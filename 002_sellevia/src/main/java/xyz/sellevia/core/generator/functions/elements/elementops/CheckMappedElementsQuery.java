package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.c.a.b.a.elementops.ElementOpQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "checkElementsByKey". TRUE when any element is filed under the key (or under any
 * key of an array of keys) that the optional filter accepts.
 */
public final class CheckMappedElementsQuery extends ElementOpQuery {
    public CheckMappedElementsQuery() {
        super(BOOLEAN);
    }

    public static void register(FunctionRegistry f1) {
        f1.declareFunctionSets("checkElementsByKey",
            new ArgDef[][] {
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg, QueryKeys.filterQueryArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keysArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keysArg, QueryKeys.filterQueryArg}
            },
            FunctionCategories.DEFAULT, new CheckMappedElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        GeneratorContext s1 = (GeneratorContext)g1.currentContext();
        MultiIndex w1 = resolveIndex(g1);
        Object key = args[1].evaluate(g1);
        FlexQuery q1 = (argCount > 2)? (FlexQuery)args[2].evaluate(g1) : null;
        boolean found;
        // an array holds several keys, any of which may match
        if(key instanceof Object[]) {
            found = w1.anyMatchArray(s1, (Object[])key, q1);
        }
        else {
            found = w1.anyMatches(s1, key, q1);
        }
        return found? Boolean.TRUE : Boolean.FALSE;
    }
}
