/*
 * Declares elementAt(v, index) and evaluates it to the element stored at that position of the
 * Vector.
 */
package xyz.sellevia.expr.functions.vector;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>elementAt(v, index) : Object</li>
 * </ul>
 */
public final class VectorElementAt extends BaseQuery
{
//..............................................................................

public VectorElementAt() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("elementAt", new ArgDef[] {
    FunctionParams.vParam, FunctionParams.indexParam
  },
  null, new VectorElementAt());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Vector v = (Vector)args[0].evaluate(qs);
  // Both arguments are evaluated before the bounds test, so the index expression runs even when
  // the Vector is null; with three elements, index 2 gives the last element and index 3 gives
  // null.
  int index = evaluateIntArg(qs, 1);
  // An index outside the Vector, or a null Vector, gives null.
  return (v != null && index >= 0 && index < v.size()) ? v.get(index) : null;
}

} // class VectorElementAt
