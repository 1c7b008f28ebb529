/*
 * Converts an angle from radians to degrees for queries, returning a Double.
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
 * <li>toDegrees(x) : number</li>
 * </ul>
 */
public final class ToDegrees extends NumberFunction
{
//..............................................................................

public ToDegrees() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("toDegrees", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new ToDegrees());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // toDegrees(pi) gives 180.0 and toDegrees(1) about 57.2958; Integer arguments are widened to
  // double, so the result is never an integer.
  return Double.valueOf(Math.toDegrees(x));
}

} // class ToDegrees
