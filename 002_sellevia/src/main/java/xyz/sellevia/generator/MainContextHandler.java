/*
 * Computes a query property for a GOMContext node by returning its main context; any other node
 * type fails the cast.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;

final class MainContextHandler extends PropertyHandler
{
   @Override
   public final Object compute(QueryState s, Object node)
   {
      return ((GOMContext) node).getMainContext();
   }
}
