/*
 * Evaluates hasAttr with a name fixed by HasAttrFunction.setName, testing with hasAttribute the
 * element from elementQuery, or the context's current element when elementQuery is null.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;

/**
 * <code>HasAttrQuery</code> evaluates <code>hasAttr()</code>
 * with a constant attribute name.
 */
final class HasAttrQuery extends BaseFlexQuery
{
   private String attrName;
   /**
    * Null means the current element is tested.
    */
   private FlexQuery elementQuery;

   HasAttrQuery(String attrName, FlexQuery elementQuery)
   {
      this.attrName = attrName;
      this.elementQuery = elementQuery;
   }

   /**
    * Determines the query's type.
    */
   @Override
   public final Class getType()
   {
      return ValueTypes.BOOLEAN;
   }

   /**
    * Evaluates the query.
    */
   @Override
   public final Object evaluate(QueryState state)
      throws SelleViaException
   {
      GeneratorContext ctx = (GeneratorContext)state.currentContext();
      GenElement element;

      if (elementQuery != null)
      {
         // A null element from the query yields FALSE without calling hasAttribute.
         if ((element = (GenElement)elementQuery.evaluate(state)) == null)
         {
            return Boolean.FALSE;
         }
      }
      else
      {
         element = ctx.currentElement();
      }

      // attrName is passed exactly as stored; HasAttrFunction.evaluate trims its name, but this
      // query applies no trim of its own.
      if (element.hasAttribute(attrName))
      {
         return Boolean.TRUE;
      }
      else
      {
         return Boolean.FALSE;
      }
   }
}
