/*
 * Registers "prepareElementMap", which builds a named element map once and returns its size. If
 * the context already has a map under the id, the remaining arguments are not evaluated and that
 * map's count is returned unchanged. Otherwise the source, keys and optional elements arguments
 * are evaluated, a new map is created under the id, and it is filled from the source enumeration.
 * The four-argument form passes the elements query to addMatchesWithKey; the three-argument form
 * uses addMatches.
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

public final class PrepareElementMapQuery extends ElementOpQuery {
    public PrepareElementMapQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("prepareElementMap",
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
            FunctionCategories.DEFAULT, new PrepareElementMapQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
            throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)
                state.currentContext();
        // When fixedMapId is set, it replaces the first argument.
        Object mapId = fixedMapId != null? fixedMapId : args[0].evaluate(state);

        // the map is built only when it does not exist yet
        MultiIndex elementMap;
        if((elementMap = gc.getElementMap(mapId)) == null) {

            Enumeration src =
                (Enumeration)args[1].evaluate(state);
            // The keys and elements arguments evaluate to FlexQuery objects, which are passed on
            // to the map as they are.
            FlexQuery keysQuery = (FlexQuery)args[2].evaluate(state);
            // The four-argument form is detected from args.length, and a fourth argument that
            // evaluates to null falls back to addMatches.
            FlexQuery elementsQuery = (args.length == 4)?
                (FlexQuery)args[3].evaluate(state) : null;

                elementMap = gc.createElementMap(mapId);
            if(elementsQuery != null) {
                elementMap.addMatchesWithKey(gc, src, keysQuery, elementsQuery);
            }
            else {
                elementMap.addMatches(gc, src, keysQuery);
            }
        }
        // Both paths return the map's count boxed as an Integer, whether the map was just built or
        // already existed.
        return MathUtil.boxInt(elementMap.getCount());
    }
}
