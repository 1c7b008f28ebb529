/*
 * Rounds a number down to a whole value for queries, returning an integer rather than a Double.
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
 * <li>floor(x) : integer</li>
 * </ul>
 */
public final class Floor extends IntegerFunction
{
//..............................................................................

public Floor() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("floor", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Floor());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The largest whole number not above x: -1.5 gives -2.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // Math.floor gives a double, such as 1.0 for 1.8; the int cast then keeps 1, makes NaN 0 and
  // clamps values beyond the int range to Integer.MAX_VALUE or Integer.MIN_VALUE.
  return MathUtil.toInteger((int)Math.floor(x));
}

} // class Floor
