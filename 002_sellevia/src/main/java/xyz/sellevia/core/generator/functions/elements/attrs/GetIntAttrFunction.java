/*
 * Converts the attribute value the base class reads, from the given or the current element under
 * the trimmed name, to an integer with MathUtil.toInt.
 */
package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>getAttrIntValue([element,] name)</code>: the attribute value as an integer.
 */
public final class GetIntAttrFunction extends AttrQueryBase {
    public GetIntAttrFunction() {
        super(INTEGER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getAttrIntValue", NAME_ARGS,
            AttrFunctionTypes.ARG_CLASSES, new GetIntAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        // value gives null without looking anything up when the element is null, and toInt then
        // decides the integer for that null.
        return MathUtil.toInt(value(state));
    }
}
