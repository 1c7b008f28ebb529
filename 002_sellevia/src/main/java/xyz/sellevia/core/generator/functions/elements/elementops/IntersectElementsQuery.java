package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "intersectElements". It enumerates the elements of the first set that are also
 * in the second, in the order of the first.
 */
public final class IntersectElementsQuery extends ElementListQuery {
    public IntersectElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("intersectElements",
            new ArgDef[] {QueryKeys.elementsExprKey, elements2Key},
            FunctionCategories.DEFAULT, new IntersectElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        return selectElements(state, true);
    }
}
