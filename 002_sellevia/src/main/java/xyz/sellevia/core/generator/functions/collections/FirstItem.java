package xyz.sellevia.core.generator.functions.collections;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Function <code>firstItem(items [, var, acceptQuery])</code>: the first item, or the first one
 * the query accepts; null when there is none.
 */
public final class FirstItem extends ItemsQuery
{
  public FirstItem()
  {
    super(OBJECT);
  }

  public static void register(FunctionRegistry fr)
  {
    fr.declareFunctionSets("firstItem", argSets(FunctionParams.acceptQueryParam, true),
      FunctionGroups.GENERATOR, new FirstItem());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    // with an accept query, the first item it accepts
    for (int i = 0; i < items.length; i++)
    {
      if (argCount == 1 || accepts(qs, items[i]))
        return items[i];
    }
    return null;
  }
}
