package xyz.sellevia.core.generator.functions.elements.elementops;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "sortElementsByKey". It enumerates the elements ordered by the value the key
 * query gives for each of them, with the variable set to the element; elements with equal keys
 * keep their order.
 */
public final class SortElementsByKeyQuery extends ElementListQuery {
    public SortElementsByKeyQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("sortElementsByKey",
            new ArgDef[] {
                QueryKeys.elementsExprKey,
                FunctionParams.varParam,
                QueryKeys.keysQueryKey
            },
            FunctionCategories.DEFAULT, new SortElementsByKeyQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        List list = toList(args[0].evaluate(state));
        FlexVar keyVar = (FlexVar)args[1].evaluate(state);
        FlexQuery keyQuery = (FlexQuery)args[2].evaluate(state);
        final List keys = new ArrayList();

        // the variable is set to each element while its key is computed
        for(Object item : list) {
            if(keyVar != null) {
                keyVar.set(item);
            }
            keys.add(new Object[] {state.evaluate(keyQuery), item});
        }

        Collections.sort(keys, (a1, a2) ->
            MathUtil.compareValues(((Object[])a1)[0], ((Object[])a2)[0], false));
        List result = new ArrayList();
        for(Object item : keys) {
            result.add(((Object[])item)[1]);
        }
        return new ListEnumerator(result);
    }
}
