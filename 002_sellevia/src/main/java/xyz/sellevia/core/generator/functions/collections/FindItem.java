/*
 * Implements findItem, a forward scan that returns the index of the first accepted item.
 */
package xyz.sellevia.core.generator.functions.collections;

import xyz.sellevia.util.MathUtil;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Function <code>findItem(items, var, acceptQuery)</code>: the index of the first item the query
 * accepts, counted from 0, or -1.
 */
public final class FindItem extends ItemsQuery
{
  public FindItem()
  {
    super(INTEGER);
  }

  public static void register(FunctionRegistry fr)
  {
    fr.declareFunctionSets("findItem", argSets(FunctionParams.acceptQueryParam, false),
      FunctionGroups.GENERATOR, new FindItem());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    for (int i = 0; i < items.length; i++)
    {
      // The scan stops here, so the query is not evaluated for later items. Example: if items 1
      // and 3 pass, the result is 1; if none pass, or there are no items, it is -1.
      if (accepts(qs, items[i]))
        return MathUtil.boxInt(i);
    }
    return MathUtil.boxInt(-1);
  }
}
