/*
 * Implements countItems, which counts every item in the plain form and only the accepted ones in
 * the form with a variable and an accept query.
 */
package xyz.sellevia.core.generator.functions.collections;

import xyz.sellevia.util.MathUtil;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Function <code>countItems(items [, var, acceptQuery])</code>: the number of items, or of those
 * the query accepts.
 */
public final class CountItems extends ItemsQuery
{
  public CountItems()
  {
    super(INTEGER);
  }

  public static void register(FunctionRegistry fr)
  {
    fr.declareFunctionSets("countItems", argSets(FunctionParams.acceptQueryParam, true),
      FunctionGroups.GENERATOR, new CountItems());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    int count = 0;
    for (int i = 0; i < items.length; i++)
    {
      // With one argument there is no query, so accepts is never called; otherwise it is called
      // once per item. Example: three items with two accepted give 2.
      if (argCount == 1 || accepts(qs, items[i]))
        count++;
    }
    return MathUtil.boxInt(count);
  }
}
