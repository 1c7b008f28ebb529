/*
 * Returns the larger of two numeric arguments, each evaluated once and x before y, with the result
 * type chosen by the argument types.
 */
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
 * <li>max(x, y) : number</li>
 * </ul>
 */
public final class Max extends NumberFunction
{
//..............................................................................

public Max() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("max", new ArgDef[] {
    new ArgDef("x", NUMBER), new ArgDef("y", NUMBER)
  },
  null, new Max());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Number x = (Number)args[0].evaluate(qs);
  Number y = (Number)args[1].evaluate(qs);
  // Two Integer arguments give an Integer; otherwise the result is a Double.
  if (x instanceof Integer && y instanceof Integer)
    return MathUtil.toInteger(Math.max(x.intValue(), y.intValue()));
  // A mixed pair goes through double, so max(2, 1.5) gives 2.0, not 2; a Long argument also lands
  // here, and a NaN on either side makes the result NaN.
  return Double.valueOf(Math.max(x.doubleValue(), y.doubleValue()));
}

} // class Max
