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
 * <li>Vector(elements...) : Vector</li>
 * </ul>
 */
public final class VectorLiteral extends BaseQuery
{
//..............................................................................

public VectorLiteral()
{
  super(VECTOR);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("Vector", new ArgDef[] {
    FunctionParams.elementsParam
  },
  null, new VectorLiteral());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Each call gives a new Vector holding the argument values in order.
  Vector v = new Vector(argCount);
  for (int i = 0; i < argCount; ++i)
    v.add(args[i].evaluate(qs));
  return v;
}

} // class VectorLiteral
