/*
 * Implements uniqueElements. The argument is read into a list of its GOMElement items, then passed
 * through a LinkedHashSet to drop repeats while keeping insertion order. The set is copied back
 * into a list for the ListEnumerator.
 */
package xyz.sellevia.core.generator.functions.elements.elementops;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;

/**
 * Query function "uniqueElements". It enumerates the elements with repeats dropped, each at its
 * first position.
 */
public final class UniqueElementsQuery extends ElementListQuery {
    public UniqueElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("uniqueElements",
            new ArgDef[] {QueryKeys.elementsExprKey},
            FunctionCategories.DEFAULT, new UniqueElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        List list = toList(args[0].evaluate(state));
        // LinkedHashSet keeps the first occurrence of each element, judged by equals and hashCode,
        // so [a, b, a, c, b] gives [a, b, c].
        return new ListEnumerator(new ArrayList(new LinkedHashSet(list)));
    }
}
