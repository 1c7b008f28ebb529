package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "subtractElements". It enumerates the elements of the first set that are not in
 * the second, in the order of the first.
 */
public final class SubtractElementsQuery extends ElementListQuery {
    public SubtractElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("subtractElements",
            new ArgDef[] {QueryKeys.elementsExprKey, elements2Key},
            FunctionCategories.DEFAULT, new SubtractElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        return selectElements(state, false);
    }
}
