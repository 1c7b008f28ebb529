/*
 * Reads an attribute through AttrQueryBase.value, which picks the element and trims the name, and
 * converts the result with MathUtil.toBoolean.
 */
package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>getAttrBooleanValue([element,] name)</code>: the attribute value as a boolean.
 */
public final class GetBooleanAttrFunction extends AttrQueryBase {
    public GetBooleanAttrFunction() {
        super(BOOLEAN);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getAttrBooleanValue", NAME_ARGS,
            AttrFunctionTypes.ARG_CLASSES, new GetBooleanAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        // value returns null for a null element or a missing value, so the boolean here is
        // whatever toBoolean gives for null.
        return MathUtil.toBoolean(value(state));
    }
}
