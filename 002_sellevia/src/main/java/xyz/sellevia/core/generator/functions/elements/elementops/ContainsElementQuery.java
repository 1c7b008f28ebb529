package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "containsElement". TRUE when the element is in the set.
 */
public final class ContainsElementQuery extends ElementListQuery {
    public ContainsElementQuery() {
        super(BOOLEAN);
    }

    public static void register(FunctionRegistry f1) {
        f1.declareFunction("containsElement",
            new ArgDef[] {QueryKeys.elementsExprKey, QueryKeys.elementType},
            FunctionCategories.DEFAULT, new ContainsElementQuery());
    }

    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        Object o1 = args[1].evaluate(g1);
        // a null element is never contained
        if(o1 != null && toList(args[0].evaluate(g1)).contains(o1)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
