package xyz.sellevia.expr.functions.math;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.NumberFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>mod(x, y) : number</li>
 * </ul>
 */
public final class Mod extends NumberFunction
{
//..............................................................................

public Mod() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("mod", new ArgDef[] {
    new ArgDef("x", NUMBER), new ArgDef("y", NUMBER)
  },
  null, new Mod());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Number x = (Number)args[0].evaluate(qs);
  Number y = (Number)args[1].evaluate(qs);
  // The remainder takes the sign of x, as Java's % does. For two Integers a zero divisor throws
  // ArithmeticException; for other numbers it gives NaN.
  if (x instanceof Integer && y instanceof Integer)
    return MathUtil.toInteger(x.intValue() % y.intValue());
  return Double.valueOf(x.doubleValue() % y.doubleValue());
}

} // class Mod
