package xyz.sellevia.array;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>contains(a, elem) : boolean</li>
 * </ul>
 */
public final class ArrayContains extends BooleanFunction
{
//..............................................................................

public ArrayContains() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("contains", new ArgDef[] {
    FunctionParams.aParam, FunctionParams.elemParam
  },
  null, new ArrayContains());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  Object elem = args[1].evaluate(qs);
  return (MathUtil.indexOf(a, elem) >= 0) ? Boolean.TRUE : Boolean.FALSE;
}

} // class ArrayContains
