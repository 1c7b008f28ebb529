/*
 * Gives queries the cosine of a number, converted to double first and returned as a Double.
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
 * <li>cos(x) : number</li>
 * </ul>
 */
public final class Cos extends NumberFunction
{
//..............................................................................

public Cos() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("cos", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Cos());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Angles are in radians.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // Any Number, Integer included, goes through doubleValue; cos(0) is 1.0, cos(pi) is -1.0, and an
  // infinite or NaN argument gives NaN.
  return Double.valueOf(Math.cos(x));
}

} // class Cos
