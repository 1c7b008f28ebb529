/*
 * Evaluates another query for an element and returns that element's child under a fixed name,
 * passing the fixed Element2 handlers to getChild along with the current GeneratorContext.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;

/**
 * <code>ElementKeyedQuery</code> looks up a named child of the element
 * returned by another query.
 */
final class ElementKeyedQuery extends BaseFlexQuery
{
   private FlexQuery elementQuery;
   private String elementName;
   /**
    * Passed through unchanged to every getChild call; nothing here reads it.
    */
   private Element2[] handlers;

   ElementKeyedQuery(FlexQuery elementQuery, String elementName, Element2[] handlers)
   {
      this.elementQuery = elementQuery;
      this.elementName = elementName;
      this.handlers = handlers;
   }

   /**
    * Determines the query's type.
    */
   @Override
   public final Class getType()
   {
      return GOMElement.CLASS;
   }

   /**
    * Evaluates the query.
    */
   @Override
   public final Object evaluate(QueryState state)
      throws SelleViaException
   {
      GenElement element;

      // When the element query gives null no lookup happens and this query yields null, so callers
      // must accept a null element result.
      if ((element = (GenElement)elementQuery.evaluate(state)) != null)
      {
         return element.getChild((GeneratorContext)state.currentContext(), elementName, handlers);
      }
      else
      {
         return null;
      }
   }
}
