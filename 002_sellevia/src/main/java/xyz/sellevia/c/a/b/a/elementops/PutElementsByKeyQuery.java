/*
 * Registers "putElementsByKey", which adds every element of an enumeration under a single key in
 * the map given by resolveIndex. It returns the count from addEnumeration, and a count of zero or
 * below becomes MathUtil.ZERO_VALUE. Unlike putElementByKey, it pins no element.
 */
package xyz.sellevia.c.a.b.a.elementops;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

public final class PutElementsByKeyQuery extends ElementOpQuery {
    public PutElementsByKeyQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("putElementsByKey",
            new ArgDef[] {
                QueryKeys.elementMapIdKey,
                QueryKeys.keyArg,
                QueryKeys.elementsExprKey
            },
            FunctionCategories.DEFAULT, new PutElementsByKeyQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        // The map is resolved first, then the key, then the elements argument, which is cast to
        // Enumeration.
        int result =
         resolveIndex(state).addEnumeration(
          args[1].evaluate(state), (Enumeration)
           args[2].evaluate(state));

        if(result > 0) {
            return MathUtil.boxInt(result);
        }
        else return MathUtil.ZERO_VALUE;
    }
}
