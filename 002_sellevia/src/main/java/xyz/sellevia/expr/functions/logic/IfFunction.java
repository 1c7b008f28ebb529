package xyz.sellevia.expr.functions.logic;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>if(condition, value1, value2) : string | number | boolean | Object</li>
 * </ul>
 */
public final class IfFunction extends BaseQuery
{
//..............................................................................

public IfFunction(Class type)
{
  super(type);
}

public static void register(FunctionRegistry registry)
{
  ArgDef conditionDef = new ArgDef("condition", BOOLEAN);
  // One signature per result type, so that the call keeps the type of its values: the most
  // specific one matching the arguments is chosen.
  Class[] types = { STRING, NUMBER, BOOLEAN, OBJECT };
  for (Class type : types)
    registry.declareFunction("if", new ArgDef[] {
      conditionDef, new ArgDef("value1", type), new ArgDef("value2", type)
    },
    null, new IfFunction(type));
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Only the chosen value is evaluated.
  return evaluateBoolArg(qs, 0) ? args[1].evaluate(qs) : args[2].evaluate(qs);
}

} // class IfFunction
