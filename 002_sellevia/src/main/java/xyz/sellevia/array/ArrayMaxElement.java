package xyz.sellevia.array;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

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
  // Nulls are skipped. Elements compare as MathUtil.compareValues orders them; the first of
  // equal largest elements is kept. An array without non-null elements gives null.
  if (a != null)
    for (Object o : a)
      if (o != null && (result == null || MathUtil.compareValues(o, result, true) > 0))
        result = o;
  return result;
}

} // class ArrayMaxElement
