/*
 * Registers "putElementByKey", which adds one element under one key in the map given by
 * resolveIndex. It returns addElement's answer as a Boolean, and an element that was added is
 * pinned.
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

public final class PutElementByKeyQuery extends ElementOpQuery {
    public PutElementByKeyQuery() {
        super(BOOLEAN);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("putElementByKey",
            new ArgDef[] {
                QueryKeys.elementMapIdKey,
                QueryKeys.keyArg,
                QueryKeys.elementType
            },
            FunctionCategories.DEFAULT, new PutElementByKeyQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        MultiIndex elementMap = resolveIndex(state);
        // The map is resolved first, then the key, then the element. The key is passed to
        // addElement exactly as evaluated.
        Object key = args[1].evaluate(state);
        GenElement e1;
        // A null element returns FALSE without touching the map. pin() runs only after
        // addElement reports the element was added.
        if(((e1 = (GenElement)args[2].evaluate(state)) != null) &&
                elementMap.addElement(key,e1)) {

            e1.pin();
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
