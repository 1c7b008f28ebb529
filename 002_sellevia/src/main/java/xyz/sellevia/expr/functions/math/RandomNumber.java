package xyz.sellevia.expr.functions.math;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.NumberFunction;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>random() : number</li>
 * </ul>
 */
public final class RandomNumber extends NumberFunction
{
//..............................................................................

public RandomNumber() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("random", ArgDef.EMPTY, null, new RandomNumber());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // A new value from 0 (inclusive) to 1 (exclusive) on every call.
  return Double.valueOf(Math.random());
}

} // class RandomNumber
