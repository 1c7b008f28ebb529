/*
 * Declares size(v) and evaluates it to the number of elements in the Vector, as an Integer.
 */
package xyz.sellevia.expr.functions.vector;

import java.util.Vector;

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
 * <li>size(v) : integer</li>
 * </ul>
 */
public final class VectorSize extends IntegerFunction
{
//..............................................................................

public VectorSize() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("size", new ArgDef[] {
    FunctionParams.vParam
  },
  null, new VectorSize());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // A value that is not a Vector fails this cast with ClassCastException, while null passes the
  // cast and is reported as size 0.
  Vector v = (Vector)args[0].evaluate(qs);
  // A null Vector has no elements.
  return MathUtil.toInteger(v != null ? v.size() : 0);
}

} // class VectorSize
