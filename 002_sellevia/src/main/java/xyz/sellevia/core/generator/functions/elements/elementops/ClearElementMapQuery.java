/*
 * Removes an element map from the generator context and reports through a Boolean whether there
 * was a map to remove.
 */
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

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("removeElementMap",
            new ArgDef[] {QueryKeys.elementMapIdKey},
            FunctionCategories.DEFAULT, new ClearElementMapQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)state.currentContext();
        // When fixedMapId is set it takes the place of the argument, and args[0] is not evaluated.
        // Otherwise the evaluated id is passed to removeElementMap, and its boolean becomes the
        // result.
        if(gc.removeElementMap(fixedMapId != null? fixedMapId : args[0].evaluate(state))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
