package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "elementIndex". It returns the position of the element in the set, counted from
 * 0, or -1 when it is not there.
 */
public final class ElementIndexQuery extends ElementListQuery {
    public ElementIndexQuery() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("elementIndex",
            new ArgDef[] {QueryKeys.elementsExprKey, QueryKeys.elementType},
            FunctionCategories.DEFAULT, new ElementIndexQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        Object element = args[1].evaluate(state);
        return MathUtil.boxInt(toList(args[0].evaluate(state)).indexOf(element));
    }
}
