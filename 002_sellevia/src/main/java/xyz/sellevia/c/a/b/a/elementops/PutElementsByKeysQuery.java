/*
 * Adds elements from a source enumeration to the map given by resolveIndex, using the keys query
 * and, when present, the elements query. It reports the count the map returns.
 */
package xyz.sellevia.c.a.b.a.elementops;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "putElementsByKeys". It takes the same arguments as prepareElementMap, but it
 * adds to the map on every call. It returns what addMatches or addMatchesWithKey return, with
 * no clamping to zero.
 */
public final class PutElementsByKeysQuery extends ElementOpQuery {
    public PutElementsByKeysQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("putElementsByKeys",
            new ArgDef[][] {
                {
                    QueryKeys.elementMapIdKey,
                    QueryKeys.sourceElementsKey,
                    QueryKeys.keysQueryKey
                },
                {
                    QueryKeys.elementMapIdKey,
                    QueryKeys.sourceElementsKey,
                    QueryKeys.keysQueryKey,
                    QueryKeys.elementsQueryKey
                }
            },
            FunctionCategories.DEFAULT, new PutElementsByKeysQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)
                state.currentContext();
        // The map comes from resolveIndex, not from the getElementMap and createElementMap pair
        // that prepareElementMap uses.
        MultiIndex elementMap = resolveIndex(state);

        Enumeration elements = (Enumeration)
                args[1].evaluate(state); int result;

        // The third argument evaluates to a FlexQuery, which is passed to the map as the keys
        // query.
        FlexQuery keysQuery = (FlexQuery)args[2].evaluate(state);
        // Here the four-argument form is detected by argCount, and a fourth argument that
        // evaluates to null falls back to addMatches.
        FlexQuery elementsQuery = (argCount > 3)? (FlexQuery)
                        args[3].evaluate(state) : null;
        if (elementsQuery != null) {
            result = elementMap.addMatchesWithKey(gc, elements, keysQuery, elementsQuery);
        }
        else {
            result = elementMap.addMatches(gc, elements, keysQuery);
        }
        return MathUtil.boxInt(result);
    }
}
