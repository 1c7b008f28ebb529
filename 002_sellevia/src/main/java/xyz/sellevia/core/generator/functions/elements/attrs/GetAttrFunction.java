package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.generator.GenElement;

/**
 * Function <code>getAttr([element,] name)</code>: the attribute object, or null when the element
 * has no such attribute.
 */
public final class GetAttrFunction extends AttrQueryBase {
    public GetAttrFunction() {
        super(GOMAttribute.CLASS);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getAttr", NAME_ARGS,
            AttrFunctionTypes.ARG_CLASSES, new GetAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        GenElement element;
        String name;
        // null when the element is null or does not hold the attribute
        if ((element = element(state)) == null || !element.hasAttribute(name = name(state)))
            return null;
        return element.getAttribute(name);
    }
}
