/*
 * Implements reverseItems, which collects the items, or only the accepted ones when a variable and
 * query are given, from last to first into a new Object array.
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
 * Function <code>reverseItems(items [, var, acceptQuery])</code>: the items, or those the query
 * accepts, in reverse order.
 */
public final class ReverseItems extends ItemsQuery
{
  public ReverseItems()
  {
    super(OBJECT_ARRAY);
  }

  public static void register(FunctionRegistry fr)
  {
    fr.declareFunctionSets("reverseItems", argSets(FunctionParams.acceptQueryParam, true),
      FunctionGroups.GENERATOR, new ReverseItems());
  }

  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException
  {
    Object[] items = items(qs);
    List result = new ArrayList();
    // Walking backwards fills the list already reversed, and the accept query also sees the items
    // from last to first. Example: items [a, b, c] with b rejected give [c, a].
    for (int i = items.length; --i >= 0; )
    {
      if (argCount == 1 || accepts(qs, items[i]))
        result.add(items[i]);
    }
    return result.toArray();
  }
}
