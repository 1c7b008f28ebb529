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
 * Query function "prepareElementMap". It creates and fills an element map on the first call for an
 * id, then returns the map's getCount() as an Integer.
 */
public final class PrepareElementMapQuery extends ElementOpQuery {
    public PrepareElementMapQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry f1) {
        f1.declareFunctionSets("prepareElementMap",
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
    public final Object evaluate(QueryState g1)
            throws SelleViaException {

        GeneratorContext s1 = (GeneratorContext)
                g1.currentContext();
        Object mapId = template != null? template : args[0].evaluate(g1);

        // the map is built only when it does not exist yet
        MultiIndex w1;
        // When the map already exists, the source, keys query and elements query are never
        // evaluated, so any side effects of those arguments happen on the first call only.
        if((w1 = s1.getElementMap(mapId)) == null) {

            Enumeration src =
                (Enumeration)args[1].evaluate(g1);
            FlexQuery q1 = (FlexQuery)args[2].evaluate(g1);
            // The fourth argument exists only in the second registered signature.
            FlexQuery q2 = (args.length == 4)?
                (FlexQuery)args[3].evaluate(g1) : null;

                w1 = s1.createElementMap(mapId);
            if(q2 != null) {
                w1.addMatchesWithKey(s1, src, q1, q2);
            }
            else {
                w1.addMatches(s1, src, q1);
            }
        }
        // The count is read from the map whether it was just built or found, so it is not limited
        // to entries added by this call.
        return MathUtil.boxInt(w1.getCount());
    }
}
