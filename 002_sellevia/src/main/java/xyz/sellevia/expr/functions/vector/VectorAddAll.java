package xyz.sellevia.expr.functions.vector;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>addAll(v, elements) : Vector</li>
 * </ul>
 */
public final class VectorAddAll extends BaseQuery
{
//..............................................................................

public VectorAddAll()
{
  super(VECTOR);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("addAll", new ArgDef[] {
    FunctionParams.vParam, new ArgDef("elements", OBJECT)
  },
  null, new VectorAddAll());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Vector v = (Vector)args[0].evaluate(qs);
  // The elements may be an array, a Vector, an enumeration or any collection; a single object is
  // added as one element and null adds nothing. The same Vector is returned.
  Object[] elements = TypeUtil.toArray(args[1].evaluate(qs));
  for (Object o : elements)
    v.add(o);
  return v;
}

} // class VectorAddAll
