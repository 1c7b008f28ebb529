/*
 * Implements containsItem, a linear scan over the items that stops at the first match and returns
 * false when nothing matches or there are no items.
 */
package xyz.sellevia.core.generator.functions.collections;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * Function <code>containsItem(items, value)</code>: whether any item equals the value; numbers are
 * compared by value.
 */
public final class ContainsItem extends ItemsQuery
{
  public ContainsItem()
  {
    super(BOOLEAN);
  }

  public static void register(FunctionRegistry fr)
  {
    fr.declareFunction("containsItem", new ArgDef[] { itemsParam, FunctionParams.oParam },
      FunctionGroups.GENERATOR, new ContainsItem());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    Object value = args[1].evaluate(qs);
    for (int i = 0; i < items.length; i++)
    {
      Object item = items[i];
      // A null item matches only a null value. Otherwise equals is tried first, then two Numbers
      // match when MathUtil.compareValues gives 0, so Integer 1 and Long 1, which equals keeps
      // apart, count as equal.
      if (item == null ? value == null
          : (item.equals(value) || (item instanceof Number && value instanceof Number
             && MathUtil.compareValues(item, value, false) == 0)))
      {
        return Boolean.TRUE;
      }
    }
    return Boolean.FALSE;
  }
}
