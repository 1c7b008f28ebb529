/*
 * Implements the createElementMap query function. The function takes the id from fixedMapId when
 * that is set, and otherwise from the first argument. It asks the generator context to create the
 * map under that id. It then returns the same id, so a computed id can be passed straight on to
 * other map functions.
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
 * Query function "createElementMap". It creates a new empty element map under the id, replacing
 * any map held there, and returns the id.
 */
public final class CreateElementMapQuery extends ElementOpQuery {
    public CreateElementMapQuery() {
        // OBJECT is the declared result type because the returned id can be any object.
        super(OBJECT);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("createElementMap",
            new ArgDef[] {QueryKeys.elementMapIdKey},
            FunctionCategories.DEFAULT, new CreateElementMapQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        // When fixedMapId is not null it wins, and the first argument is not evaluated at all.
        Object mapId = fixedMapId != null? fixedMapId : args[0].evaluate(state);
        ((GeneratorContext)state.currentContext()).createElementMap(mapId);
        return mapId;
    }
}
