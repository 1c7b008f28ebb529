package xyz.sellevia.core.generator.functions.collections;

import java.util.Arrays;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>sortItems(items [, var, valueQuery])</code>: the items in ascending order of
 * their values, or of the values the query computes; equal ones keep their order.
 */
public final class SortItems extends ItemsQuery
{
  public SortItems()
  {
    super(OBJECT_ARRAY);
  }

  public static void register(FunctionRegistry fr)
  {
    fr.declareFunctionSets("sortItems", argSets(valueQueryParam, true),
      FunctionGroups.GENERATOR, new SortItems());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    final Object[][] keyed = new Object[items.length][];
    // each item is sorted by itself, or by the value the query computes for it
    for (int i = 0; i < items.length; i++)
      keyed[i] = new Object[] { (argCount == 1) ? items[i] : evaluateFor(qs, items[i]), items[i] };
    Arrays.sort(keyed, (a, b) -> MathUtil.compareValues(a[0], b[0], false));
    Object[] result = new Object[items.length];
    for (int i = 0; i < items.length; i++)
      result[i] = keyed[i][1];
    return result;
  }
}
