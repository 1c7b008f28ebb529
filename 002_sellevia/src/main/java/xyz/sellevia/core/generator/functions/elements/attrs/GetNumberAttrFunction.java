/*
 * Reads the named attribute of the given or the current element through AttrQueryBase.value and
 * turns it into a number with MathUtil.toNumber.
 */
package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>getAttrNumberValue([element,] name)</code>: the attribute value as a number.
 */
public final class GetNumberAttrFunction extends AttrQueryBase {
    public GetNumberAttrFunction() {
        super(NUMBER);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getAttrNumberValue", NAME_ARGS,
            AttrFunctionTypes.ARG_CLASSES, new GetNumberAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        // The name is trimmed before the lookup, so " size " and "size" read the same attribute; a
        // null element hands null to toNumber.
        return MathUtil.toNumber(value(state));
    }
}
