package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "createElementMaps". It creates a new empty element map under each id of the
 * array and returns the number of distinct ids.
 */
public final class CreateElementMapsQuery extends BaseQuery {
    public CreateElementMapsQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("createElementMaps",
            new ArgDef[] {new ArgDef("elementMapIds", OBJECT_ARRAY)},
            FunctionCategories.DEFAULT, new CreateElementMapsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)state.currentContext();
        return MathUtil.boxInt(gc.createElementMaps((Object[])args[0].evaluate(state)));
    }
}
