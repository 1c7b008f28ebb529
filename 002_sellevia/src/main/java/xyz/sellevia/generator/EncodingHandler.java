/*
 * Computes the encoding query property by returning the current encoding name of the
 * AbstractOutputFormat node.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class EncodingHandler extends PropertyHandler
{
   @Override
   public final Object compute(QueryState s, Object node)
   {
      return ((AbstractOutputFormat) node).getEncodingName();
   }
}
