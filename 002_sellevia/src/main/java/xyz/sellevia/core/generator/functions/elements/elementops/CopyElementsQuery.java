package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.c.a.b.a.elementops.ElementOpQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "copyElementMap". It creates a new element map under the first id, replacing any
 * map there, fills it with every mapping of the source map and returns the number of references
 * copied.
 */
public final class CopyElementsQuery extends ElementOpQuery {
    public CopyElementsQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("copyElementMap",
            new ArgDef[] {
                QueryKeys.elementMapIdKey,
                new ArgDef("sourceMapId", OBJECT)
            },
            FunctionCategories.DEFAULT, new CopyElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)state.currentContext();
        // the source is looked up first, so a missing source leaves the target untouched
        MultiIndex sourceMap = gc.requireElementMap(args[1].evaluate(state));
        MultiIndex elementMap = gc.createElementMap(fixedMapId != null? fixedMapId : args[0].evaluate(state));
        return MathUtil.boxInt(elementMap.addAllFrom(sourceMap));
    }
}
