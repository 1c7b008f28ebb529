package xyz.sellevia.array;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>Array(elements...) : Object[]</li>
 * </ul>
 */
public final class ArrayLiteral extends BaseQuery
{
//..............................................................................

public ArrayLiteral()
{
  super(OBJECT_ARRAY);
}

/** Returns the queries of the array elements, in order. */
public final FlexQuery[] getQueries()
{
  return args;
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("Array", new ArgDef[] {
    FunctionParams.elementsParam
  },
  null, new ArrayLiteral());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Each call gives a new array holding the argument values in order.
  return evaluateArgs(qs);
}

} // class ArrayLiteral
