/*
 * Implements the query function iterate, which walks an array, puts each element into a variable
 * and evaluates a step query after each assignment. The count includes null elements, and a null
 * array gives 0.
 */
package xyz.sellevia.array;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexVar;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>iterate(a, elementVar, stepQuery) : integer</li>
 * </ul>
 */
public final class ArrayIterate extends IntegerFunction
{
//..............................................................................

public ArrayIterate() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("iterate", new ArgDef[] {
    FunctionParams.aParam, FunctionParams.elementVarParam, FunctionParams.stepQueryParam
  },
  null, new ArrayIterate());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object[] a = (Object[])args[0].evaluate(qs);
  // The variable and the step query are themselves argument values and either may be null; that
  // step is then skipped, but the element is still counted.
  FlexVar var = (FlexVar)args[1].evaluate(qs);
  FlexQuery stepQuery = (FlexQuery)args[2].evaluate(qs);
  int count = 0;
  // The step query runs once per element for its side effects; the number of elements is
  // returned.
  if (a != null)
    for (Object el : a)
    {
      count++;
      if (var != null)
        var.set(el);
      if (stepQuery != null)
        qs.evaluate(stepQuery);
    }
  // Example: an array of three elements, one of them null, returns 3.
  return MathUtil.toInteger(count);
}

} // class ArrayIterate
