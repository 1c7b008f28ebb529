package xyz.sellevia.array;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>containsIgnoreCase(a, s) : boolean</li>
 * </ul>
 */
public final class ArrayContainsIgnoreCase extends BooleanFunction
{
//..............................................................................

public ArrayContainsIgnoreCase() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("containsIgnoreCase", new ArgDef[] {
    FunctionParams.aParam, FunctionParams.sParam
  },
  null, new ArrayContainsIgnoreCase());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  String s = evaluateStringArg(qs, 1);
  // Null entries are skipped and the others are compared by toString(), ignoring case.
  if (a != null && s != null)
    for (Object o : a)
      if (o != null && s.equalsIgnoreCase(o.toString()))
        return Boolean.TRUE;
  return Boolean.FALSE;
}

} // class ArrayContainsIgnoreCase
