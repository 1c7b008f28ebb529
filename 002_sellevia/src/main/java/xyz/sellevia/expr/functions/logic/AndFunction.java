/*
 * Declares and implements the boolean function and, which takes any number of boolean conditions
 * and yields Boolean.TRUE only when none of them evaluates to false. register adds an instance to
 * a FunctionRegistry, and evaluate reads the bound arguments through args and argCount.
 */
package xyz.sellevia.expr.functions.logic;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>and(conditions...) : boolean</li>
 * </ul>
 */
public final class AndFunction extends BooleanFunction
{
//..............................................................................

public AndFunction() {}

public static void register(FunctionRegistry registry)
{
  // Binds the name and to a single argument definition for the conditions, with a new AndFunction
  // as its implementation.
  registry.declareFunction("and", new ArgDef[] {
    new ArgDef("conditions", BOOLEAN, 4)
  },
  null, new AndFunction());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Evaluated left to right, stopping at the first false value.
  for (int i = 0; i < argCount; ++i)
    if (!evaluateBoolArg(qs, i))
      return Boolean.FALSE;
  // Reached only when no condition was false, so and() with argCount 0 also gives TRUE.
  return Boolean.TRUE;
}

} // class AndFunction
