package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.generator.GenElement;

/**
 * Function <code>findAttr([element,] name)</code>: the attribute of the element, or else of the
 * nearest ancestor that has it; null when none has.
 */
public final class FindAttrFunction extends AttrQueryBase {
    public FindAttrFunction() {
        super(GOMAttribute.CLASS);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("findAttr", NAME_ARGS,
            AttrFunctionTypes.ARG_CLASSES, new FindAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        GenElement element;
        String name;
        if ((element = element(state)) == null)
            return null;
        name = name(state);
        // the element itself first, then its ancestors from the nearest up
        for (GOMElement e = element; e != null; e = e.getParent()) {
            if (e.hasAttribute(name))
                return e.getAttribute(name);
        }
        return null;
    }
}
