/*
 * Reads a service attribute through the inherited value lookup and hands it to MathUtil.toNumber.
 */
package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>getNumberServiceAttr([element,] name)</code>: the value of a service attribute
 * as a number.
 */
public final class GetNumberServiceAttr extends ServiceAttrQuery
{
    public GetNumberServiceAttr()
    {
        super(NUMBER, 1);
    }

    public static void register(FunctionRegistry r)
    {
        r.declareFunctionSets("getNumberServiceAttr", NAME_ARGS,
            FunctionGroups.GENERATOR, new GetNumberServiceAttr());
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        // The value passed on is null both when the element evaluates to null and when it lacks
        // the attribute, so the conversion sees the two cases alike.
        return MathUtil.toNumber(value(state));
    }
}
