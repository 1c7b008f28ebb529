package xyz.sellevia.expr.functions.math;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.NumberFunction;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>asin(x) : number</li>
 * </ul>
 */
public final class Asin extends NumberFunction
{
//..............................................................................

public Asin() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("asin", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Asin());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The result is in radians, from -pi/2 to pi/2.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  return Double.valueOf(Math.asin(x));
}

} // class Asin
