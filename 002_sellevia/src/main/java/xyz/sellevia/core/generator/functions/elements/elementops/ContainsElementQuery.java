/*
 * Tests whether an element belongs to a set of elements. It converts the first argument with
 * ElementListQuery.toList and checks membership with List.contains.
 */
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

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("containsElement",
            new ArgDef[] {QueryKeys.elementsExprKey, QueryKeys.elementType},
            FunctionCategories.DEFAULT, new ContainsElementQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        // The element is evaluated first. When it is null, the && stops before the set expression
        // in args[0] is evaluated, and the result is FALSE.
        Object element = args[1].evaluate(state);
        // a null element is never contained
        if(element != null && toList(args[0].evaluate(state)).contains(element)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
