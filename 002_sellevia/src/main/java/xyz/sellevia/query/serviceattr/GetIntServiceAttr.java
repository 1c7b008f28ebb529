/*
 * Reads a service attribute through the inherited value lookup and converts it to an integer with
 * MathUtil.
 */
package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>getIntServiceAttr([element,] name)</code>: the value of a service attribute as
 * an integer.
 */
public final class GetIntServiceAttr extends ServiceAttrQuery
{
    public GetIntServiceAttr()
    {
        super(INTEGER, 1);
    }

    public static void register(FunctionRegistry r)
    {
        // Both argument sets of NAME_ARGS are declared under one name, so the calls with and
        // without an element resolve to this same instance.
        r.declareFunctionSets("getIntServiceAttr", NAME_ARGS,
            FunctionGroups.GENERATOR, new GetIntServiceAttr());
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        return MathUtil.toInt(value(state));
    }
}
