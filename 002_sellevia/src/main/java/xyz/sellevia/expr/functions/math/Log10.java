/*
 * Gives queries the base-10 logarithm of a number as a Double.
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
 * <li>log10(x) : number</li>
 * </ul>
 */
public final class Log10 extends NumberFunction
{
//..............................................................................

public Log10() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("log10", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Log10());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Integer arguments are widened to double before the logarithm is taken.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // log10(1000) is 3.0 and log10(1) is 0.0; zero gives -Infinity, and a negative argument gives
  // NaN.
  return Double.valueOf(Math.log10(x));
}

} // class Log10
