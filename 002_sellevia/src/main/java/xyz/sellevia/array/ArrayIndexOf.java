package xyz.sellevia.array;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>indexOf(a, elem) : integer</li>
 * </ul>
 */
public final class ArrayIndexOf extends IntegerFunction
{
//..............................................................................

public ArrayIndexOf() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("indexOf", new ArgDef[] {
    FunctionParams.aParam, FunctionParams.elemParam
  },
  null, new ArrayIndexOf());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  Object elem = args[1].evaluate(qs);
  // Elements are compared with equals(); a null element matches the first null. -1 when absent.
  return MathUtil.toInteger(MathUtil.indexOf(a, elem));
}

} // class ArrayIndexOf
