package xyz.sellevia.expr.functions.math;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.NumberFunction;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>atan(x) : number</li>
 * </ul>
 */
public final class Atan extends NumberFunction
{
//..............................................................................

public Atan() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("atan", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Atan());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The result is in radians, from -pi/2 to pi/2.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  return Double.valueOf(Math.atan(x));
}

} // class Atan
