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
 * <li>min(a) : Object</li>
 * </ul>
 */
public final class ArrayMinElement extends BaseQuery
{
//..............................................................................

public ArrayMinElement()
{
  super(OBJECT);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("min", new ArgDef[] {
    FunctionParams.aParam
  },
  null, new ArrayMinElement());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  Object result = null;
  // Nulls are skipped. Elements compare as MathUtil.compareValues orders them; the first of
  // equal smallest elements is kept. An array without non-null elements gives null.
  if (a != null)
    for (Object o : a)
      if (o != null && (result == null || MathUtil.compareValues(o, result, true) < 0))
        result = o;
  return result;
}

} // class ArrayMinElement
