package xyz.sellevia.core.generator.functions.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;

/**
 * Function <code>collectItems(items, var, valueQuery)</code>: the values the query computes for
 * the items, in order.
 */
public final class CollectItems extends ItemsQuery
{
  public CollectItems()
  {
    super(OBJECT_ARRAY);
  }

  public static void register(FunctionRegistry fr)
  {
    fr.declareFunctionSets("collectItems", argSets(valueQueryParam, false),
      FunctionGroups.GENERATOR, new CollectItems());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    List result = new ArrayList();
    // null values are left out; array values are added item by item
    for (int i = 0; i < items.length; i++)
    {
      Object value = evaluateFor(qs, items[i]);
      if (value instanceof Object[])
        result.addAll(Arrays.asList((Object[])value));
      else if (value != null)
        result.add(value);
    }
    return result.toArray();
  }
}
