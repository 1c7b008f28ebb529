/*
 * Declares indexOf(v, elem) and evaluates it to the Integer position of the first element equal to
 * elem.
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
 * <li>indexOf(v, elem) : integer</li>
 * </ul>
 */
public final class VectorIndexOf extends IntegerFunction
{
//..............................................................................

public VectorIndexOf() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("indexOf", new ArgDef[] {
    FunctionParams.vParam, FunctionParams.elemParam
  },
  null, new VectorIndexOf());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // With v holding "a", "b", "a", elem "a" gives 0, the first match; a null Vector gives -1
  // without evaluating elem, because the ternary skips that branch.
  Vector v = (Vector)args[0].evaluate(qs);
  // Elements are compared with equals(); -1 when absent.
  return MathUtil.toInteger(v != null ? v.indexOf(args[1].evaluate(qs)) : -1);
}

} // class VectorIndexOf
