package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.expr.TypeUtil;

/**
 * Function <code>getStringServiceAttr([element,] name)</code>: the value of a service attribute
 * as a string.
 */
public final class GetStringServiceAttr extends ServiceAttrQuery
{
    public GetStringServiceAttr()
    {
        super(STRING, 1);
    }

    public static void register(FunctionRegistry r)
    {
        r.declareFunctionSets("getStringServiceAttr", NAME_ARGS,
            FunctionGroups.GENERATOR, new GetStringServiceAttr());
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        // A missing attribute gives an empty string.
        return TypeUtil.toText(value(state));
    }
}
