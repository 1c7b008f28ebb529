/*
 * Gives queries the arc cosine, converting any Number argument to double and returning a Double.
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
 * <li>acos(x) : number</li>
 * </ul>
 */
public final class Acos extends NumberFunction
{
//..............................................................................

public Acos() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("acos", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Acos());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The result is in radians, from 0 to pi.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // Math.acos returns NaN outside -1 to 1, so acos(2) is NaN, while acos(1) is 0.0 and acos(-1) is
  // pi.
  return Double.valueOf(Math.acos(x));
}

} // class Acos
