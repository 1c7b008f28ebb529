/*
 * Gives queries the square root of a number as a Double.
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
 * <li>sqrt(x) : number</li>
 * </ul>
 */
public final class Sqrt extends NumberFunction
{
//..............................................................................

public Sqrt() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("sqrt", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Sqrt());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // A negative argument gives NaN, as Math.sqrt does.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // An Integer 9 is widened to 9.0 and gives 3.0; sqrt(-0.0) stays -0.0, and the square root of
  // Infinity is Infinity.
  return Double.valueOf(Math.sqrt(x));
}

} // class Sqrt
