/*
 * Rounds a number up to a whole value for queries, returning an integer rather than a Double.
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
 * <li>ceil(x) : integer</li>
 * </ul>
 */
public final class Ceil extends IntegerFunction
{
//..............................................................................

public Ceil() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("ceil", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Ceil());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The smallest whole number not below x: -1.5 gives -1.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // Math.ceil gives a double, such as 2.0 for 1.2; the int cast then keeps 2, turns NaN into 0 and
  // clamps values beyond the int range to Integer.MAX_VALUE or Integer.MIN_VALUE.
  return MathUtil.toInteger((int)Math.ceil(x));
}

} // class Ceil
