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
 * <li>isEmpty(a) : boolean</li>
 * </ul>
 */
public final class ArrayIsEmpty extends BooleanFunction
{
//..............................................................................

public ArrayIsEmpty() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("isEmpty", new ArgDef[] {
    FunctionParams.aParam
  },
  null, new ArrayIsEmpty());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  // Null and zero-length arrays are empty; an array of nulls is not.
  return (a == null || a.length == 0) ? Boolean.TRUE : Boolean.FALSE;
}

} // class ArrayIsEmpty
