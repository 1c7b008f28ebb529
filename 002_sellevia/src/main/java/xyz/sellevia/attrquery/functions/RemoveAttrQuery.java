/*
 * Evaluates removeAttr with a name fixed by RemoveAttrFunction.setName. It removes that attribute
 * from the elementQuery result or, when elementQuery is null, from the context's current element,
 * and returns the boolean reported by removeAttribute.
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
 * <code>RemoveAttrQuery</code> evaluates <code>removeAttr()</code>
 * with a constant attribute name.
 */
final class RemoveAttrQuery extends BaseFlexQuery
{
   private String attrName;
   /**
    * Null when the call had no element argument.
    */
   private FlexQuery elementQuery;

   RemoveAttrQuery(String attrName, FlexQuery elementQuery)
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
         // A null element yields FALSE and nothing is removed.
         if ((element = (GenElement)elementQuery.evaluate(state)) == null)
         {
            return Boolean.FALSE;
         }
      }
      else
      {
         element = ctx.currentElement();
      }

      // attrName is used as stored, without the trim that RemoveAttrFunction.evaluate applies.
      if (element.removeAttribute(attrName))
      {
         return Boolean.TRUE;
      }
      else
      {
         return Boolean.FALSE;
      }
   }
}
