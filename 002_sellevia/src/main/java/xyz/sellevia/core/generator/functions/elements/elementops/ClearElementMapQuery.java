package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.c.a.b.a.elementops.ElementOpQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "removeElementMap". It clears the element map with the id and drops it; TRUE when
 * such a map existed.
 */
public final class ClearElementMapQuery extends ElementOpQuery {
    public ClearElementMapQuery() {
        super(BOOLEAN);
    }

    public static void register(FunctionRegistry f1) {
        f1.declareFunction("removeElementMap",
            new ArgDef[] {QueryKeys.elementMapIdKey},
            FunctionCategories.DEFAULT, new ClearElementMapQuery());
    }

    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        GeneratorContext s1 = (GeneratorContext)g1.currentContext();
        if(s1.removeElementMap(template != null? template : args[0].evaluate(g1))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
