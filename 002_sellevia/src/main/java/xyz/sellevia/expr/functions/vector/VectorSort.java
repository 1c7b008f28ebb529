package xyz.sellevia.expr.functions.vector;

import java.util.Collections;
import java.util.Vector;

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
 * <li>sort(v) : Vector</li>
 * </ul>
 */
public final class VectorSort extends BaseQuery
{
//..............................................................................

public VectorSort()
{
  super(VECTOR);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("sort", new ArgDef[] {
    FunctionParams.vParam
  },
  null, new VectorSort());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Vector v = (Vector)args[0].evaluate(qs);
  // Sorted in place and returned. Nulls go first, numbers compare by value, strings and other
  // Comparable elements by their natural order; anything else by its text.
  if (v != null)
    Collections.sort(v, (o1, o2) -> MathUtil.compareValues(o1, o2, true));
  return v;
}

} // class VectorSort
