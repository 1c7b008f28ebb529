/*
 * Declares isNull(obj), which evaluates its one argument and yields Boolean.TRUE only when the
 * result is null. Unlike isEmpty, it gives FALSE for an empty string, array or collection.
 */
package xyz.sellevia.expr.functions.logic;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>isNull(obj) : boolean</li>
 * </ul>
 */
public final class IsNullFunction extends BooleanFunction
{
//..............................................................................

public IsNullFunction() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("isNull", new ArgDef[] {
    FunctionParams.objParam
  },
  null, new IsNullFunction());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The result is only compared by reference with null, so no method of the value is called, and
  // an object whose toString is empty still counts as not null.
  return (args[0].evaluate(qs) == null) ? Boolean.TRUE : Boolean.FALSE;
}

} // class IsNullFunction
