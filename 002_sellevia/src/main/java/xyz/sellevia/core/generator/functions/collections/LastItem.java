package xyz.sellevia.core.generator.functions.collections;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Function <code>lastItem(items [, var, acceptQuery])</code>: the last item, or the last one the
 * query accepts; null when there is none.
 */
public final class LastItem extends ItemsQuery
{
  public LastItem()
  {
    super(OBJECT);
  }

  public static void register(FunctionRegistry fr)
  {
    fr.declareFunctionSets("lastItem", argSets(FunctionParams.acceptQueryParam, true),
      FunctionGroups.GENERATOR, new LastItem());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    // with an accept query, the last item it accepts
    for (int i = items.length; --i >= 0; )
    {
      if (argCount == 1 || accepts(qs, items[i]))
        return items[i];
    }
    return null;
  }
}
