package xyz.sellevia.c.a.b.a.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "removeElementByKey". It removes one element from under a key and returns TRUE
 * only when removeValue reports a removal.
 */
public final class RemoveElementByKeyQuery extends ElementOpQuery {
    public RemoveElementByKeyQuery() {
        super(BOOLEAN);
    }

    public static void register(FunctionRegistry f1) {
        f1.declareFunction("removeElementByKey",
            new ArgDef[] {
                QueryKeys.elementMapIdKey,
                QueryKeys.keyArg,
                QueryKeys.elementType
            },
            FunctionCategories.DEFAULT, new RemoveElementByKeyQuery());
    }

    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        MultiIndex w1 = resolveIndex(g1);
        Object key = args[1].evaluate(g1); GenElement e1;

        // A null element yields FALSE without touching the map. Unlike putElementByKey, no
        // commit() follows a success.
        if(((e1 = (GenElement)args[2].evaluate(g1)) != null) &&
                        w1.removeElement(key,e1)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
