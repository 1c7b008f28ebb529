package xyz.sellevia.expr.functions.math;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.NumberFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>abs(x) : number</li>
 * </ul>
 */
public final class Abs extends NumberFunction
{
//..............................................................................

public Abs() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("abs", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Abs());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Number x = (Number)args[0].evaluate(qs);
  // An Integer argument keeps its type; any other number gives a Double.
  if (x instanceof Integer)
    return MathUtil.toInteger(Math.abs(x.intValue()));
  return Double.valueOf(Math.abs(x.doubleValue()));
}

} // class Abs
