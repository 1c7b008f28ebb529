/*
 * Reads a service attribute through the shared value lookup of ServiceAttrQuery and converts the
 * result to a boolean with MathUtil.
 */
package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>getBooleanServiceAttr([element,] name)</code>: the value of a service attribute
 * as a boolean.
 */
public final class GetBooleanServiceAttr extends ServiceAttrQuery
{
    public GetBooleanServiceAttr()
    {
        // One name argument follows the optional element, so a two-argument call takes its first
        // argument as the element.
        super(BOOLEAN, 1);
    }

    public static void register(FunctionRegistry r)
    {
        r.declareFunctionSets("getBooleanServiceAttr", NAME_ARGS,
            FunctionGroups.GENERATOR, new GetBooleanServiceAttr());
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        return MathUtil.toBoolean(value(state));
    }
}
