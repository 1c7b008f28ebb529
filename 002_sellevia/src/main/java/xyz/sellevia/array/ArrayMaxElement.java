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
 * <li>max(a) : Object</li>
 * </ul>
 */
public final class ArrayMaxElement extends BaseQuery
{
//..............................................................................

public ArrayMaxElement()
{
  super(OBJECT);
}

private static int compare(Object o1, Object o2)
{
  if (o1 instanceof Number && o2 instanceof Number)
    return Double.compare(((Number)o1).doubleValue(), ((Number)o2).doubleValue());
  return ((Comparable)o1).compareTo(o2);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("max", new ArgDef[] {
    FunctionParams.aParam
  },
  null, new ArrayMaxElement());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  Object result = null;
  // Nulls are skipped. Numbers compare by value, other elements through Comparable; the first of
  // equal largest elements is kept. An array without non-null elements gives null.
  if (a != null)
    for (Object o : a)
      if (o != null && (result == null || compare(o, result) > 0))
        result = o;
  return result;
}

} // class ArrayMaxElement
