/*
 * Declares assign(var, value), which stores a value into a FlexVar and passes that same value on
 * as its result, so an assignment can sit inside a larger expression. register binds the name to
 * the shared parameter definitions from FunctionParams.
 */
package xyz.sellevia.expr.functions.logic;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>assign(var, value) : Object</li>
 * </ul>
 */
public final class AssignFunction extends BaseQuery
{
//..............................................................................

public AssignFunction() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("assign", new ArgDef[] {
    FunctionParams.varParam, FunctionParams.oParam
  },
  null, new AssignFunction());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The first argument has to evaluate to a FlexVar: any other type fails the cast with
  // ClassCastException, and null passes the cast but fails at var.set.
  FlexVar var = (FlexVar)args[0].evaluate(qs);
  // The variable is evaluated before the value, so any side effects of the first argument happen
  // first.
  Object value = args[1].evaluate(qs);
  // The value is stored in the variable and also returned.
  var.set(value);
  return value;
}

} // class AssignFunction
