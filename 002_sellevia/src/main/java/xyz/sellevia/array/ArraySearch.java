package xyz.sellevia.array;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>search(a, elementVar, acceptQuery) : Object</li>
 * </ul>
 */
public final class ArraySearch extends BaseQuery
{
//..............................................................................

public ArraySearch() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("search", new ArgDef[] {
    FunctionParams.aParam, FunctionParams.elementVarParam, FunctionParams.acceptQueryParam
  },
  null, new ArraySearch());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  FlexVar var = (FlexVar)args[1].evaluate(qs);
  FlexQuery acceptQuery = (FlexQuery)args[2].evaluate(qs);
  // Each element in turn is put into the variable and the query is tested; the first accepted
  // element is returned, or null when none is.
  if (a != null && acceptQuery != null)
    for (Object el : a)
    {
      if (var != null)
        var.set(el);
      if (qs.matches(acceptQuery))
        return el;
    }
  return null;
}

} // class ArraySearch
