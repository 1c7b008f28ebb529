/*
 * Converts an angle from degrees to radians for queries, returning a Double.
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
 * <li>toRadians(x) : number</li>
 * </ul>
 */
public final class ToRadians extends NumberFunction
{
//..............................................................................

public ToRadians() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("toRadians", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new ToRadians());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // toRadians(180) gives pi, about 3.14159, and toRadians(90) about 1.5708; the result is a Double
  // even for an Integer argument.
  return Double.valueOf(Math.toRadians(x));
}

} // class ToRadians
