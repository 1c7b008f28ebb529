package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * <code>HasAttrValueFunction</code> implements the BOOLEAN
 * <code>hasAttrValue(<em>name</em>)</code> and <code>hasAttrValue(<em>name</em>, <em>value</em>)</code>
 * functions.
 */
public final class HasAttrValueFunction extends AbstractAttributeItem
{
   /**
    * Creates a function that evaluates the BOOLEAN
    * <em>hasAttrValue</em> method.
    */
   public HasAttrValueFunction()
   {
      super(BOOLEAN);
   }

   /**
    * Registers the hasAttrValue functions.
    */
   public static void register(FunctionRegistry functions)
   {
      functions.declareFunctionSets(
         "hasAttrValue",
         new ArgDef[][]
         {
            // name only

            { QueryKeys.attrNameKey },

            // name and value

            { QueryKeys.attrNameKey, QueryKeys.valueKey }
         },
         AttrFunctionTypes.ARG_CLASSES,
         new HasAttrValueFunction()
      );
   }

   /**
    * Evaluates the method against the evaluation context arguments
    * when the named function is resolved.
    */
   @Override
   public final Object evaluate(QueryState state)
      throws SelleViaException
   {
      GeneratorContext ctx = (GeneratorContext)state.currentContext();
      // Only the current element is tested. The forms that take an element are registered
      // separately by ElementHasAttrValueFunction under the same name.
      GenElement element = ctx.currentElement();
      // The name is trimmed before either test, so surrounding spaces do not matter.
      String name = ((String)args[0].evaluate(state)).trim();

      // Two arguments test the attribute against the given value; one argument calls testAttribute
      // with the name alone.
      if (argCount == 2)
      {
         Object value = args[1].evaluate(state);

         if (element.testAttributeValue(ctx, name, value))
         {
            return Boolean.TRUE;
         }
         else
         {
            return Boolean.FALSE;
         }
      }
      else if (element.testAttribute(ctx, name))
      {
         return Boolean.TRUE;
      }
      else
      {
         return Boolean.FALSE;
      }
   }

   /**
    * Creates the query for a constant attribute name.
    */
   @Override
   protected final FlexQuery setName(String name, FlexQuery query)
   {
      // The query passed in is not used. The second argument becomes HasAttrValueQuery's value
      // query, or null for the name-only form.
      return new HasAttrValueQuery(name, (argCount == 2 ? args[1] : null));
   }
}
