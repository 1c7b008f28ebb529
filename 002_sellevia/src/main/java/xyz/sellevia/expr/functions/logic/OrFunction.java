package xyz.sellevia.expr.functions.logic;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>or(conditions...) : boolean</li>
 * </ul>
 */
public final class OrFunction extends BooleanFunction
{
//..............................................................................

public OrFunction() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("or", new ArgDef[] {
    new ArgDef("conditions", BOOLEAN, 4)
  },
  null, new OrFunction());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Evaluated left to right, stopping at the first true value.
  for (int i = 0; i < argCount; ++i)
    if (evaluateBoolArg(qs, i))
      return Boolean.TRUE;
  return Boolean.FALSE;
}

} // class OrFunction
