/*
 * Implements filterItems, which keeps the items the accept query accepts, in their original order,
 * and returns them as a new Object array.
 */
package xyz.sellevia.core.generator.functions.collections;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Function <code>filterItems(items, var, acceptQuery)</code>: the items the query accepts, in
 * order.
 */
public final class FilterItems extends ItemsQuery
{
  public FilterItems()
  {
    super(OBJECT_ARRAY);
  }

  public static void register(FunctionRegistry fr)
  {
    // Only the three-argument form is declared, so args[1] and args[2] always exist when accepts
    // reads them.
    fr.declareFunctionSets("filterItems", argSets(FunctionParams.acceptQueryParam, false),
      FunctionGroups.GENERATOR, new FilterItems());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    List result = new ArrayList();
    for (int i = 0; i < items.length; i++)
    {
      if (accepts(qs, items[i]))
        result.add(items[i]);
    }
    // No accepted items, or no items at all, give an empty array, not null.
    return result.toArray();
  }
}
