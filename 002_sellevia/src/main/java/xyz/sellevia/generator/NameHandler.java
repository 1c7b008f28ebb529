/*
 * Computes the name query property by casting the node to AbstractOutputFormat and returning its
 * getName() result.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class NameHandler extends PropertyHandler
{
   @Override
   public final Object compute(QueryState s, Object proxy)
   {
      return ((AbstractOutputFormat) proxy).getName();
   }
}
