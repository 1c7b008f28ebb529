/*
 * Returns a service attribute's value unconverted, which the OBJECT result type declared in the
 * constructor allows.
 */
package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;

/**
 * Function <code>getServiceAttr([element,] name)</code>: the value of a service attribute, or null.
 */
public final class GetServiceAttr extends ServiceAttrQuery
{
    public GetServiceAttr()
    {
        super(OBJECT, 1);
    }

    public static void register(FunctionRegistry r)
    {
        r.declareFunctionSets("getServiceAttr", NAME_ARGS,
            FunctionGroups.GENERATOR, new GetServiceAttr());
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        // Null here means either a null element or an absent attribute; hasServiceAttr tells
        // whether the attribute is present.
        return value(state);
    }
}
