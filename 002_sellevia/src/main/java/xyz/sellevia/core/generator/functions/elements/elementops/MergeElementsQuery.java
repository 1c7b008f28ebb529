/*
 * Implements mergeElements. Both arguments go through toList, which keeps only GOMElement items.
 * The second list is then appended to the first, so the output is a plain concatenation that keeps
 * duplicates and the order of each set.
 */
package xyz.sellevia.core.generator.functions.elements.elementops;

import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;

/**
 * Query function "mergeElements". It enumerates the elements of the first set followed by those of
 * the second; repeats are kept.
 */
public final class MergeElementsQuery extends ElementListQuery {
    public MergeElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("mergeElements",
            new ArgDef[] {QueryKeys.elementsExprKey, elements2Key},
            FunctionCategories.DEFAULT, new MergeElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        List list = toList(args[0].evaluate(state));
        // toList builds a new ArrayList on each call, so appending here changes no caller data.
        // For example, first [a, b] and second [b, c] give [a, b, b, c].
        list.addAll(toList(args[1].evaluate(state)));
        // The list is wrapped in a ListEnumerator to match the ENUMERATION result type declared in
        // the constructor.
        return new ListEnumerator(list);
    }
}
