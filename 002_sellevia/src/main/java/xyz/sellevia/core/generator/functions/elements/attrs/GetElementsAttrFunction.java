/*
 * Enumerates the elements that a multi-valued element-reference attribute points to, using
 * GenElement.selectChildren with the trimmed name and an optional filter query. A missing element
 * gives the shared empty enumeration instead of null.
 */
package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>getElementsAttr([element,] name [, filterQuery])</code>: enumerates the elements
 * a multi-valued element-reference attribute points to, optionally filtered.
 */
public final class GetElementsAttrFunction extends AttrQueryBase {
    public GetElementsAttrFunction() {
        super(ENUMERATION);
    }

    /**
     * There are four argument sets: the name alone or with a filter, each with or without a
     * leading element. nameIndex tells them apart by whether the first argument is a string.
     */
    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getElementsAttr", new ArgDef[][] {
                { QueryKeys.attrNameKey },
                { QueryKeys.attrNameKey, QueryKeys.filterQueryArg },
                { QueryKeys.elementType, QueryKeys.attrNameKey },
                { QueryKeys.elementType, QueryKeys.attrNameKey, QueryKeys.filterQueryArg }
            },
            AttrFunctionTypes.ARG_CLASSES, new GetElementsAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        GenElement element;
        // Example: getElementsAttr(e, "refs", q) has argCount 3 and nameIndex 1, so 3 > 2 holds
        // and the filter is args[2]. For getElementsAttr("refs"), argCount 1 > 1 fails and the
        // filter stays null.
        FlexQuery filter = null;
        if ((element = element(state)) == null)
            return MathUtil.EMPTY_ENUMERATION;
        // the filter is the argument after the name
        if (argCount > nameIndex() + 1)
            filter = (FlexQuery) args[argCount - 1].evaluate(state);
        return element.selectChildren((GeneratorContext) state.currentContext(), name(state),
            filter);
    }
}
