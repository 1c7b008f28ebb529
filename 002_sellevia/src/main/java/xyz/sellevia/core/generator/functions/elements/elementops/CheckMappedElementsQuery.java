/*
 * Answers whether an element map holds at least one element under a key, or under any of several
 * keys, that passes an optional filter query. The map comes from ElementOpQuery.resolveIndex, and
 * the MultiIndex does the matching.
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

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("checkElementsByKey",
            new ArgDef[][] {
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg, QueryKeys.filterQueryArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keysArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keysArg, QueryKeys.filterQueryArg}
            },
            FunctionCategories.DEFAULT, new CheckMappedElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)state.currentContext();
        MultiIndex elementMap = resolveIndex(state);
        // The key is the second argument in all four argument sets. Whether it is one key or an
        // array is decided at run time from the evaluated value.
        Object key = args[1].evaluate(state);
        // Only the three-argument sets carry a filter, at index 2; with two arguments the filter
        // is null and is passed on as such.
        FlexQuery filter = (argCount > 2)? (FlexQuery)args[2].evaluate(state) : null;
        boolean found;
        // an array holds several keys, any of which may match
        if(key instanceof Object[]) {
            found = elementMap.anyMatchArray(gc, (Object[])key, filter);
        }
        else {
            found = elementMap.anyMatches(gc, key, filter);
        }
        // The primitive result is turned into the shared Boolean constants to match the BOOLEAN
        // result type.
        return found? Boolean.TRUE : Boolean.FALSE;
    }
}
