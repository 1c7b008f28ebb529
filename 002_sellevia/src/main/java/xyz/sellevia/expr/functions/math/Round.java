/*
 * Rounds a number to the nearest whole value for queries, returning an integer rather than a
 * Double.
 */
package xyz.sellevia.expr.functions.math;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>round(x) : integer</li>
 * </ul>
 */
public final class Round extends IntegerFunction
{
//..............................................................................

public Round() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("round", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Round());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Halves round up, so 2.5 gives 3 and -2.5 gives -2.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // Math.round on a double returns a long, narrowed here to int; 1.4 gives 1, 1.5 gives 2, and NaN
  // gives 0.
  return MathUtil.toInteger((int)Math.round(x));
}

} // class Round
