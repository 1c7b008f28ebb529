package xyz.sellevia.array;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>elementAt(a, index) : Object</li>
 * </ul>
 */
public final class ArrayElementAt extends BaseQuery
{
//..............................................................................

public ArrayElementAt() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("elementAt", new ArgDef[] {
    FunctionParams.aParam, FunctionParams.indexParam
  },
  null, new ArrayElementAt());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  int index = evaluateIntArg(qs, 1);
  // An index outside the array, or a null array, gives null.
  return (a != null && index >= 0 && index < a.length) ? a[index] : null;
}

} // class ArrayElementAt
