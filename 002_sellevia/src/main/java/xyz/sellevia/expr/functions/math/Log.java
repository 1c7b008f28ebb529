package xyz.sellevia.expr.functions.math;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.NumberFunction;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>log(x) : number</li>
 * </ul>
 */
public final class Log extends NumberFunction
{
//..............................................................................

public Log() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("log", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Log());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Natural logarithm; zero gives -Infinity and a negative argument NaN.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  return Double.valueOf(Math.log(x));
}

} // class Log
