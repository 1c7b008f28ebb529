/*
 * Returns the names of an element's attributes as a string array. The element is either the
 * current element of the generator context or the one the single argument evaluates to. With no
 * element the result is an empty array, not null, so callers can loop over it without a check.
 */
package xyz.sellevia.core.generator.functions.elements.attrs;

import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Function <code>getAttrNames([element])</code>: the names of the attributes the element holds, in
 * document order.
 */
public final class GetAttrNamesFunction extends BaseQuery {
    public GetAttrNamesFunction() {
        super(STRING_ARRAY);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("getAttrNames", new ArgDef[][] {
                ArgDef.EMPTY,
                { QueryKeys.elementType }
            },
            AttrFunctionTypes.ARG_CLASSES, new GetAttrNamesFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        GenElement element;
        // With the (element) set the element comes from the argument, even when it evaluates to
        // null; with the empty set the context's current element is used.
        if (argCount > 0)
            element = (GenElement) args[0].evaluate(state);
        else
            element = ((GeneratorContext) state.currentContext()).currentElement();
        // a null element has no attributes
        if (element == null)
            return new String[0];

        // getAttributes is passed null. Each list item is cast to GOMAttribute to take its name,
        // and the array keeps the list's positions.
        List attributes = element.getAttributes(null);
        String[] names = new String[attributes.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((GOMAttribute) attributes.get(i)).getName();
        return names;
    }
}
