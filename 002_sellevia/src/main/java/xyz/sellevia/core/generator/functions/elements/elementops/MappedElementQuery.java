/*
 * Implements findElementByKey with two signatures, one with a filter query and one without. The
 * function resolves the element map first, then evaluates the key. It evaluates a third argument
 * only when the call has one. A non-null filter sends the lookup to firstMatching together with
 * the generator context; otherwise firstOf returns the first entry under the key.
 */
package xyz.sellevia.core.generator.functions.elements.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.c.a.b.a.elementops.ElementOpQuery;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "findElementByKey". It returns the first element filed under the key, or the
 * first one the filter accepts; null when there is none.
 */
public final class MappedElementQuery extends ElementOpQuery {
    public MappedElementQuery() {
        // The result type is GOMElement.CLASS, and a null result stands for no match.
        super(GOMElement.CLASS);
    }

    public static void register(FunctionRegistry registry) {
        // Both argument lists are registered under one name, so argCount in evaluate tells which
        // form was called.
        registry.declareFunctionSets("findElementByKey",
            new ArgDef[][] {
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg},
                {QueryKeys.elementMapIdKey, QueryKeys.keyArg, QueryKeys.filterQueryArg}
            },
            FunctionCategories.DEFAULT, new MappedElementQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        MultiIndex elementMap = resolveIndex(state);
        Object key = args[1].evaluate(state);
        // A filter argument that evaluates to null falls back to the unfiltered lookup, the same
        // as the two-argument form.
        FlexQuery filter = (argCount > 2)? (FlexQuery)args[2].evaluate(state) : null;
        if(filter != null) {
            return elementMap.firstMatching((GeneratorContext)state.currentContext(), key, filter);
        }
        return elementMap.firstOf(key);
    }
}
