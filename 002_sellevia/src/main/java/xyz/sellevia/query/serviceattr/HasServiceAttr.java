/*
 * Tests whether a service attribute exists on the given or current element, asking the element
 * directly instead of going through the inherited value lookup.
 */
package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;

/**
 * Function <code>hasServiceAttr([element,] name)</code>: whether the element holds the service
 * attribute.
 */
public final class HasServiceAttr extends ServiceAttrQuery
{
    public HasServiceAttr()
    {
        super(BOOLEAN, 1);
    }

    public static void register(FunctionRegistry r)
    {
        r.declareFunctionSets("hasServiceAttr", NAME_ARGS,
            FunctionGroups.GENERATOR, new HasServiceAttr());
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        // The name is evaluated only when the element is non-null, because the && stops at a null
        // element; that call then returns FALSE.
        GenElement element;
        // A null element has no attributes.
        if ((element = element(state)) != null
            && element.hasServiceAttribute(name(state)))
        {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
