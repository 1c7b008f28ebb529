/*
 * Registers "removeElementByKey", which removes one element from under one key in the map given by
 * resolveIndex. It returns removeElement's answer as a Boolean.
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

public final class RemoveElementByKeyQuery extends ElementOpQuery {
    public RemoveElementByKeyQuery() {
        super(BOOLEAN);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("removeElementByKey",
            new ArgDef[] {
                QueryKeys.elementMapIdKey,
                QueryKeys.keyArg,
                QueryKeys.elementType
            },
            FunctionCategories.DEFAULT, new RemoveElementByKeyQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        MultiIndex elementMap = resolveIndex(state);
        // Arguments come in the same order as in putElementByKey: map id, then key, then element.
        // The key is passed to removeElement exactly as evaluated.
        Object key = args[1].evaluate(state); GenElement element;

        // A null element yields FALSE without touching the map. Unlike putElementByKey, no
        // pin() follows a success.
        if(((element = (GenElement)args[2].evaluate(state)) != null) &&
                        elementMap.removeElement(key,element)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
