/*
 * Gets the attribute value the base class resolves, from the given or the current element under
 * the trimmed name, and converts it to a date.
 */
package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>getAttrDateValue([element,] name)</code>: the attribute value as a date.
 */
public final class GetDateAttrFunction extends AttrQueryBase {
    public GetDateAttrFunction() {
        super(DATE);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getAttrDateValue", NAME_ARGS,
            AttrFunctionTypes.ARG_CLASSES, new GetDateAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        // A null element makes value return null before any lookup, and that null is passed on to
        // MathUtil.toDate.
        return MathUtil.toDate(value(state));
    }
}
