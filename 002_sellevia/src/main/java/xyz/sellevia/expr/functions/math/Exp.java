/*
 * Raises e to the power of a number for queries, returning a Double.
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
 * <li>exp(x) : number</li>
 * </ul>
 */
public final class Exp extends NumberFunction
{
//..............................................................................

public Exp() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("exp", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Exp());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Any Number, Integer included, is widened to double, so exp(1) and exp(1.0) give the same
  // result.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // exp(0) is 1.0; large arguments overflow to Infinity, and very negative ones go to 0.0.
  return Double.valueOf(Math.exp(x));
}

} // class Exp
