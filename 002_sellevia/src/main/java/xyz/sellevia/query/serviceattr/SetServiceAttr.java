package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Function <code>setServiceAttr([element,] name, value)</code>: stores a service attribute on the
 * element and returns the stored value, so the call can sit inside an expression.
 */
public final class SetServiceAttr extends ServiceAttrQuery
{
    public SetServiceAttr()
    {
        super(OBJECT, 2);
    }

    public static void register(FunctionRegistry r)
    {
        r.declareFunctionSets("setServiceAttr", new ArgDef[][] {
                { QueryKeys.attrNameKey, QueryKeys.valueKey },
                { QueryKeys.elementType, QueryKeys.attrNameKey, QueryKeys.valueKey }
            },
            FunctionGroups.GENERATOR, new SetServiceAttr());
    }

    @Override
    public final Object evaluate(QueryState state)
        throws SelleViaException
    {
        GenElement element;
        Object value;

        // A null element stores nothing; the value is still evaluated and returned.
        element = element(state);
        value = args[argCount - 1].evaluate(state);
        if (element != null)
            element.putServiceAttribute(name(state), value);
        return value;
    }
}
