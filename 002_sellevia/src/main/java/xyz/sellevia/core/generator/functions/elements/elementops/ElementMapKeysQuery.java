/*
 * Implements getElementMapKeys. The function resolves the element map through resolveIndex and
 * copies its key set into an Object array, which is its result.
 */
package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.c.a.b.a.elementops.ElementOpQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "getElementMapKeys". It returns the keys of the element map as an array, in the
 * map's own order.
 */
public final class ElementMapKeysQuery extends ElementOpQuery {
    public ElementMapKeysQuery() {
        // OBJECT_ARRAY matches the Object[] that toArray produces in evaluate.
        super(OBJECT_ARRAY);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("getElementMapKeys",
            new ArgDef[] {QueryKeys.elementMapIdKey},
            FunctionCategories.DEFAULT, new ElementMapKeysQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        // The array follows whatever order the key set iterates in; nothing here sorts or filters
        // the keys.
        return resolveIndex(state).keySet().toArray();
    }
}
