/*
 * Selects the children an element reaches through a fixed link attribute, as built by
 * GetElementsByLinkAttrFunction.resolve outside lenient mode. The element is the elementQuery
 * result, or the context's current element when elementQuery is null; a null result from
 * elementQuery yields MathUtil.NOT_FOUND.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.MathUtil;

/**
 * Query implementation for {@link GetElementsByLinkAttrFunction}.
 */
final class ElementsByLinkAttrQuery extends BaseFlexQuery
{
   private String attrName;
   private FlexQuery elementQuery;
   /**
    * Set only when the filter argument was not constant; its result is cast to FlexQuery on each
    * evaluation.
    */
   private FlexQuery valueQuery;
   /**
    * The filter already evaluated at resolve time when its argument was constant, or null when
    * there is no filter; used only when valueQuery is null.
    */
   private FlexQuery defaultQuery;

   ElementsByLinkAttrQuery(
      String attrName, FlexQuery elementQuery, FlexQuery valueQuery, FlexQuery defaultQuery)
   {
      this.attrName = attrName;
      this.elementQuery = elementQuery;
      this.valueQuery = valueQuery;
      this.defaultQuery = defaultQuery;
   }

   /**
    * Determines the query's type.
    */
   @Override
   public final Class getType()
   {
      return ValueTypes.ENUMERATION;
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
         if ((element = (GenElement)elementQuery.evaluate(state)) == null)
         {
            return MathUtil.NOT_FOUND;
         }
      }
      else
      {
         element = ctx.currentElement();
      }

      if (valueQuery != null)
      {
         return element.selectChildren(ctx, attrName, (FlexQuery)valueQuery.evaluate(state));
      }
      else
      {
         return element.selectChildren(ctx, attrName, defaultQuery);
      }
   }
}
