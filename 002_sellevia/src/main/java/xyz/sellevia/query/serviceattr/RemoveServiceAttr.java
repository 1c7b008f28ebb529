package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;

/**
 * Function <code>removeServiceAttr([element,] name)</code>: removes a service attribute and
 * returns its last value.
 */
public final class RemoveServiceAttr extends ServiceAttrQuery
{
    public RemoveServiceAttr()
    {
        super(OBJECT, 1);
    }

    public static void register(FunctionRegistry r)
    {
        r.declareFunctionSets("removeServiceAttr", NAME_ARGS,
            FunctionGroups.GENERATOR, new RemoveServiceAttr());
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GenElement element;
        if ((element = element(state)) == null)
            return null;
        // The removed value is returned, null when there was none.
        return element.removeServiceAttribute(name(state));
    }
}
