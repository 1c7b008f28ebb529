/*
 * Drops the fraction of a number for queries, returning an integer rather than a Double.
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
 * <li>trunc(x) : integer</li>
 * </ul>
 */
public final class Trunc extends IntegerFunction
{
//..............................................................................

public Trunc() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("trunc", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Trunc());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The fraction is dropped towards zero: -1.5 gives -1.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // The int cast alone does the work: 2.9 gives 2, NaN gives 0, values beyond the int range clamp
  // to Integer.MAX_VALUE or Integer.MIN_VALUE, and Integer arguments come back unchanged.
  return MathUtil.toInteger((int)x);
}

} // class Trunc
