/*
 * Implements getElementMapSize. The function resolves the element map with resolveIndex and
 * returns its size, boxed by MathUtil.boxInt into the Integer that the INTEGER result type given
 * to the superclass calls for.
 */
package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.c.a.b.a.elementops.ElementOpQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "getElementMapSize". It returns the number of keys in the element map.
 */
public final class ElementMapSizeQuery extends ElementOpQuery {
    public ElementMapSizeQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("getElementMapSize",
            new ArgDef[] {QueryKeys.elementMapIdKey},
            FunctionCategories.DEFAULT, new ElementMapSizeQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        // boxInt turns the int count into the object the query framework returns, so a map with no
        // keys gives 0.
        return MathUtil.boxInt(resolveIndex(state).size());
    }
}
