/*
 * Implements length, the element count of an object array argument, with null counted as empty.
 */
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
 * <li>length(a) : integer</li>
 * </ul>
 */
public final class ArrayLength extends IntegerFunction
{
//..............................................................................

public ArrayLength() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("length", new ArgDef[] {
    FunctionParams.aParam
  },
  null, new ArrayLength());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The argument must evaluate to an Object[] or null; any other value, a primitive array
  // included, makes this cast throw ClassCastException. Null elements are counted.
  Object[] a = (Object[])args[0].evaluate(qs);
  // A null array has no elements.
  return MathUtil.toInteger(a != null ? a.length : 0);
}

} // class ArrayLength
