/*
 * Implements reverseElements. The argument is read into a new list of its GOMElement items,
 * reversed in place, and returned as a ListEnumerator.
 */
package xyz.sellevia.core.generator.functions.elements.elementops;

import java.util.Collections;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;

/**
 * Query function "reverseElements". It enumerates the elements in reverse order.
 */
public final class ReverseElementsQuery extends ElementListQuery {
    public ReverseElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("reverseElements",
            new ArgDef[] {QueryKeys.elementsExprKey},
            FunctionCategories.DEFAULT, new ReverseElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        List list = toList(args[0].evaluate(state));
        // Reversing in place does not affect the source, because toList returns a new list. For
        // example, [a, b, c] becomes [c, b, a], and null or empty input gives an empty
        // enumeration.
        Collections.reverse(list);
        return new ListEnumerator(list);
    }
}
