/*
 * Gives queries the sine of a number, converted to double and returned as a Double.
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
 * <li>sin(x) : number</li>
 * </ul>
 */
public final class Sin extends NumberFunction
{
//..............................................................................

public Sin() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("sin", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Sin());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Angles are in radians.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // Any Number, Integer included, passes through doubleValue; sin(pi/2) is 1.0, sin(0) is 0.0, and
  // an infinite or NaN argument gives NaN.
  return Double.valueOf(Math.sin(x));
}

} // class Sin
