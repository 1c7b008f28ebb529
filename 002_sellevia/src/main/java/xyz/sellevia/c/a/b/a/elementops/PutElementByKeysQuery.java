/*
 * Registers "putElementByKeys", which adds one element under each of several keys in the map given
 * by resolveIndex. It returns the count from addElementToAll as an Integer.
 */
package xyz.sellevia.c.a.b.a.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

public final class PutElementByKeysQuery extends ElementOpQuery {
    public PutElementByKeysQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("putElementByKeys",
            new ArgDef[] {
                QueryKeys.elementMapIdKey,
                QueryKeys.keysArg,
                QueryKeys.elementType
            },
            FunctionCategories.DEFAULT, new PutElementByKeysQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        MultiIndex elementMap = resolveIndex(state);
        // The keys argument is cast to an Object array and passed unchanged to addElementToAll.
        Object[] keys = (Object[])args[1].evaluate(state);
        GenElement e1; int result;
        // A null element or a result of zero or below both return ZERO_VALUE, so negative results
        // are never passed on. pin() runs only when something was added.
        if(((e1 = (GenElement)args[2].evaluate(state)) != null) &&
                        ((result = elementMap.addElementToAll(keys,e1)) > 0)) {

            e1.pin();
            // For example, with three keys where addElementToAll reports 2, the element is pinned
            // once and 2 is returned.
            return MathUtil.boxInt
                    (result);
        }
        return MathUtil.ZERO_VALUE;
    }
}
