/*
 * Follows an element-reference attribute. It resolves the element the way the base class does,
 * then asks that element for the element the named attribute refers to, passing the generator
 * context along.
 */
package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;

/**
 * Function <code>getElementAttr([element,] name)</code>: the element an element-reference
 * attribute points to, or null.
 */
public final class GetElementAttrFunction extends AttrQueryBase {
    public GetElementAttrFunction() {
        super(GOMElement.CLASS);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getElementAttr", NAME_ARGS,
            AttrFunctionTypes.ARG_CLASSES, new GetElementAttrFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        GenElement element;
        // A null element, whether from an argument that evaluates to null or from the context
        // having no current element, ends the call with null before the name is evaluated.
        if ((element = element(state)) == null)
            return null;
        // the attribute's own target types select the element
        return element.getChild((GeneratorContext) state.currentContext(), name(state), null);
    }
}
