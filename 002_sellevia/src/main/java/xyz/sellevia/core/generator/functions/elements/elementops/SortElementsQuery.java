/*
 * Implements sortElements. The function reads the GOMElement items into a list and computes each
 * element's value once through GenElement.getValue with the generator context. It then sorts the
 * list in place by those cached values, using MathUtil.compareValues.
 */
package xyz.sellevia.core.generator.functions.elements.elementops;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "sortElements". It enumerates the elements ordered by their own values;
 * elements with equal values keep their order.
 */
public final class SortElementsQuery extends ElementListQuery {
    public SortElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("sortElements",
            new ArgDef[] {QueryKeys.elementsExprKey},
            FunctionCategories.DEFAULT, new SortElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)state.currentContext();
        List list = toList(args[0].evaluate(state));
        // The values are cached so that getValue runs once per element rather than at each
        // comparison, and a repeated element shares one entry.
        final HashMap values = new HashMap();
        for(Object element : list) {
            // Each item must be a GenElement, the type that supplies getValue.
            values.put(element, ((GenElement)element).getValue(gc));
        }
        // Collections.sort is stable, so for values 3, 1, 3 on elements a, b, c the result is b,
        // a, c.
        Collections.sort(list, (e1, e2) ->
            MathUtil.compareValues(values.get(e1), values.get(e2), false));
        return new ListEnumerator(list);
    }
}
