package xyz.sellevia.core.generator.functions.elements.elementops;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;

/**
 * Query function "unionElements". It enumerates the elements of both sets, each once: first those
 * of the first set, then the new ones of the second.
 */
public final class UnionElementsQuery extends ElementListQuery {
    public UnionElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("unionElements",
            new ArgDef[] {QueryKeys.elementsExprKey, elements2Key},
            FunctionCategories.DEFAULT, new UnionElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        LinkedHashSet set = new LinkedHashSet(toList(args[0].evaluate(state)));
        set.addAll(toList(args[1].evaluate(state)));
        return new ListEnumerator(new ArrayList(set));
    }
}
