/*
 * Turns the attribute value that AttrQueryBase.value resolves into text with TypeUtil.toText. The
 * element is the first argument when that argument is not a string, and the current one otherwise.
 */
package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.expr.TypeUtil;

/**
 * Function <code>getAttrStringValue([element,] name)</code>: the attribute value as a string.
 */
public final class GetStringAttrFunction extends AttrQueryBase {
    public GetStringAttrFunction() {
        super(STRING);
    }

    /**
     * Declared with the shared NAME_ARGS sets, so it accepts (name) and (element, name) like the
     * other attribute value functions.
     */
    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getAttrStringValue", NAME_ARGS,
            AttrFunctionTypes.ARG_CLASSES, new GetStringAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        // a missing value gives an empty string
        return TypeUtil.toText(value(state));
    }
}
