/*
 * Evaluates hasAttrValue(name[, value]) with a name fixed through the DelegatingQuery constructor,
 * always against the context's current element. With a value argument it asks the inherited
 * matches test, and without one the inherited isSet test.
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
 * <code>HasAttrValueQuery</code> evaluates <code>hasAttrValue()</code>
 * with a constant attribute name.
 */
final class HasAttrValueQuery extends DelegatingQuery implements FlexQuery
{
   /**
    * HasAttrValueFunction.setName passes args[1] when argCount is 2 and null otherwise, so null
    * selects the isSet test.
    */
   private FlexQuery elementQuery;

   HasAttrValueQuery(String name, FlexQuery elementQuery)
   {
      super(name);
      this.elementQuery = elementQuery; // the value argument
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
      GenElement element = ctx.currentElement();

      if (elementQuery != null)
      {
         // Evaluated on every call, so the compared value follows the current query state.
         Object value = elementQuery.evaluate(state);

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
}
