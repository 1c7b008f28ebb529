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
 * <li>add(v, elem) : Vector</li>
 * </ul>
 */
public final class VectorAdd extends BaseQuery
{
//..............................................................................

public VectorAdd()
{
  super(VECTOR);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("add", new ArgDef[] {
    FunctionParams.vParam, FunctionParams.elemParam
  },
  null, new VectorAdd());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Vector v = (Vector)args[0].evaluate(qs);
  // The element is appended in place and the same Vector is returned, so calls can be chained.
  v.add(args[1].evaluate(qs));
  return v;
}

} // class VectorAdd
