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
 * <code>RemoveAttrFunction</code> implements the BOOLEAN
 * <code>removeAttr(<em>name</em>)</code> and
 * <code>removeAttr(<em>element</em>, <em>name</em>)</code> functions.
 */
public final class RemoveAttrFunction extends AbstractAttributeItem
{
   /**
    * Creates a function that evaluates the BOOLEAN <em>removeAttr</em> method.
    */
   public RemoveAttrFunction()
   {
      super(BOOLEAN);
   }

   /**
    * Registers the removeAttr functions.
    */
   public static void register(FunctionRegistry functions)
   {
      functions.declareFunctionSets(
         "removeAttr",
         new ArgDef[][]
         {
            { QueryKeys.attrNameKey }, // (a)
            { QueryKeys.elementType, QueryKeys.attrNameKey } // (e, a)
         },
         AttrFunctionTypes.ARG_CLASSES,
         new RemoveAttrFunction()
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
      String name;

      // One argument means the name-only form on the current element. With two, a null element
      // yields FALSE and the name is not evaluated.
      if (argCount == 1)
      {
         // current context

         element = ((GeneratorContext)state.currentContext()).currentElement();
         name = (String)args[0].evaluate(state);
      }
      else if ((element = (GenElement)args[0].evaluate(state)) != null)
      {
         // context argument

         name = (String)args[1].evaluate(state);
      }
      else
      {
         // null

         return Boolean.FALSE;
      }

      // Returns TRUE exactly when removeAttribute removed an attribute of the trimmed name; this is
      // the only call made on the element.
      if (element.removeAttribute(name.trim()))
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
      // RemoveAttrQuery treats a null query as the current element, so both forms share it.
      return new RemoveAttrQuery(name, query);
   }
}
