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
 * <code>ElementHasAttrValueFunction</code> implements the BOOLEAN
 * <code>hasAttrValue(<em>element</em>, <em>name</em>)</code> and
 * <code>hasAttrValue(<em>element</em>, <em>name</em>, <em>value</em>)</code>
 * functions.
 */
public final class ElementHasAttrValueFunction extends AbstractAttributeItem
{
   /**
    * Creates a function that evaluates the BOOLEAN
    * <em>hasAttrValue</em> method.
    */
   public ElementHasAttrValueFunction()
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
            // element and name

            { QueryKeys.elementType, QueryKeys.attrNameKey },

            // element, name and value

            { QueryKeys.elementType, QueryKeys.attrNameKey, QueryKeys.valueKey }
         },
         AttrFunctionTypes.ARG_CLASSES,
         new ElementHasAttrValueFunction()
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
      GenElement element;

      // A null element gives FALSE, and neither the name nor the value is evaluated.
      if ((element = (GenElement)args[0].evaluate(state)) != null)
      {
         String name = ((String)args[1].evaluate(state)).trim();

         // Three arguments mean the value form; two test the attribute by its trimmed name alone.
         if (argCount == 3)
         {
            Object value = args[2].evaluate(state);

            if (element.testAttributeValue((GeneratorContext)state.currentContext(), name, value))
            {
               return Boolean.TRUE;
            }
            else
            {
               return Boolean.FALSE;
            }
         }
         else if (element.testAttribute((GeneratorContext)state.currentContext(), name))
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

   /**
    * Creates the query for a constant attribute name.
    */
   @Override
   protected final FlexQuery setName(String name, FlexQuery elementQuery)
   {
      // ElementHasAttrValueQuery evaluates elementQuery on each call. The value argument is passed
      // only for the three-argument form, otherwise null.
      return new ElementHasAttrValueQuery(name, elementQuery, (argCount == 3 ? args[2] : null));
   }
}
