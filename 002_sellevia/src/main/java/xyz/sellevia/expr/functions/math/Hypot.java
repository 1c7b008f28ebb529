/*
 * Computes the length of the vector (x, y), the square root of x squared plus y squared, for
 * queries.
 */
package xyz.sellevia.expr.functions.math;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.NumberFunction;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>hypot(x, y) : number</li>
 * </ul>
 */
public final class Hypot extends NumberFunction
{
//..............................................................................

public Hypot() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("hypot", new ArgDef[] {
    new ArgDef("x", NUMBER), new ArgDef("y", NUMBER)
  },
  null, new Hypot());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  double y = ((Number)args[1].evaluate(qs)).doubleValue();
  // Math.hypot avoids the overflow that squaring large values would cause, so hypot(3, 4) gives
  // 5.0; an infinite argument gives Infinity even when the other one is NaN.
  return Double.valueOf(Math.hypot(x, y));
}

} // class Hypot
