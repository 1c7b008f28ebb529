/*
 * Reports the sign of a number for queries as an integer.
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
 * <li>sign(x) : integer</li>
 * </ul>
 */
public final class Sign extends IntegerFunction
{
//..............................................................................

public Sign() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("sign", new ArgDef[] {
    new ArgDef("x", NUMBER)
  },
  null, new Sign());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // -1, 0 or 1 by the sign of x; NaN gives 0.
  double x = ((Number)args[0].evaluate(qs)).doubleValue();
  // Math.signum returns -1.0, 0.0 or 1.0, keeping the sign of a zero, and the int cast turns each
  // into -1, 0 or 1, so sign(-7.5) is -1 and sign(-0.0) is 0.
  return MathUtil.toInteger((int)Math.signum(x));
}

} // class Sign
