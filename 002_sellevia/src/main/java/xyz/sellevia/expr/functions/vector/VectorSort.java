package xyz.sellevia.expr.functions.vector;

import java.util.Collections;
import java.util.Comparator;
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

private static final Comparator ORDER = new Comparator()
{
  @Override
  public int compare(Object o1, Object o2)
  {
    if (o1 == null || o2 == null)
      return (o1 == null ? 0 : 1) - (o2 == null ? 0 : 1);
    if (o1 instanceof Number && o2 instanceof Number)
      return Double.compare(((Number)o1).doubleValue(), ((Number)o2).doubleValue());
    if (o1 instanceof Comparable && o1.getClass() == o2.getClass())
      return ((Comparable)o1).compareTo(o2);
    return o1.toString().compareTo(o2.toString());
  }
};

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
    Collections.sort(v, ORDER);
  return v;
}

} // class VectorSort
