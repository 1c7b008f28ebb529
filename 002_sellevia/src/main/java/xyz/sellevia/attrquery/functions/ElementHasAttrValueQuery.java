/*
 * Answers hasAttrValue(element, name[, value]) once the attribute name is a constant bound through
 * the DelegatingQuery constructor. It evaluates the element argument, returns FALSE for a null
 * element, and otherwise asks the inherited matches or isSet test whether that element's attribute
 * fits.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.DelegatingQuery;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;

/**
 * <code>ElementHasAttrValueQuery</code> evaluates
 * <code>hasAttrValue(<em>element</em>, ...)</code> with a constant attribute name.
 */
final class ElementHasAttrValueQuery extends DelegatingQuery implements FlexQuery
{
   private FlexQuery elementQuery;
   /**
    * Null when the call had only two arguments, since ElementHasAttrValueFunction.setName passes
    * args[2] only when argCount is 3; null selects the isSet test.
    */
   private FlexQuery valueQuery;

   ElementHasAttrValueQuery(String name, FlexQuery elementQuery, FlexQuery valueQuery)
   {
      super(name);
      this.elementQuery = elementQuery;
      this.valueQuery = valueQuery;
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
      GenElement element;

      // A null element never reaches matches or isSet; it falls through to FALSE at the end.
      if ((element = (GenElement)elementQuery.evaluate(state)) != null)
      {
         GeneratorContext ctx = (GeneratorContext)state.currentContext();

         if (valueQuery != null)
         {
            // The value is evaluated anew on each call, after the element, so it follows the
            // current query state.
            Object value = valueQuery.evaluate(state);

            if (this.matches(element, ctx, value))
            {
               return Boolean.TRUE;
            }
            else
            {
               return Boolean.FALSE;
            }
         }
         else if (this.isSet(element, ctx))
         {
            return Boolean.TRUE;
         }
         else
         {
            return Boolean.FALSE;
         }
      }
      else
      {
         return Boolean.FALSE;
      }
   }
}
