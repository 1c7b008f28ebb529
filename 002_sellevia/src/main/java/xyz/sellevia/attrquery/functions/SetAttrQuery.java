/*
 * Evaluates setAttr with a name fixed through the DelegatingQuery constructor. It writes the value
 * to the elementQuery result or, when elementQuery is null, to the current element, and returns
 * what the inherited setAttribute returns.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.DelegatingQuery;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;

/**
 * <code>SetAttrQuery</code> evaluates <code>setAttr()</code>
 * with a constant attribute name.
 */
final class SetAttrQuery extends DelegatingQuery
{
   private FlexQuery elementQuery;
   /**
    * The last call argument, since SetAttrFunction.setName passes args[argCount - 1].
    */
   private FlexQuery valueQuery;

   SetAttrQuery(String name, FlexQuery elementQuery, FlexQuery valueQuery)
   {
      super(name);
      this.elementQuery = elementQuery;
      this.valueQuery = valueQuery;
   }

   /**
    * Evaluates the query.
    */
   @Override
   public final Object evaluate(QueryState state)
      throws SelleViaException
   {
      GenElement element;

      if (elementQuery != null)
      {
         if ((element = (GenElement)elementQuery.evaluate(state)) == null)
         {
            // The element is evaluated first, so a null element returns null before the value
            // query runs.
            return null;
         }
      }
      else
      {
         element = ((GeneratorContext)state.currentContext()).currentElement();
      }

      return setAttribute(element, valueQuery.evaluate(state));
   }
}
