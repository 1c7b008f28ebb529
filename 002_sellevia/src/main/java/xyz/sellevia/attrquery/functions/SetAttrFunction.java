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
 * <code>SetAttrFunction</code> implements the
 * <code>setAttr(<em>name</em>, <em>value</em>)</code> and
 * <code>setAttr(<em>element</em>, <em>name</em>, <em>value</em>)</code> functions.
 */
public final class SetAttrFunction extends AbstractAttributeItem
{
   /**
    * Registers the setAttr functions.
    */
   public static void register(FunctionRegistry functions)
   {
      functions.declareFunctionSets(
         "setAttr",
         new ArgDef[][]
         {
            { QueryKeys.attrNameKey, QueryKeys.valueKey }, // (a, v)
            { QueryKeys.elementType, QueryKeys.attrNameKey, QueryKeys.valueKey }, // (e, a, v)
         },
         AttrFunctionTypes.ARG_CLASSES,
         new SetAttrFunction()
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
      Object value;

      // Two arguments mean (name, value) on the current element; three mean (element, name,
      // value). A null element yields null, and the name and value are never evaluated.
      if (argCount == 2)
      {
         // current context

         element = ((GeneratorContext)state.currentContext()).currentElement();
         name = (String)args[0].evaluate(state);
         value = args[1].evaluate(state);
      }
      else if ((element = (GenElement)args[0].evaluate(state)) != null)
      {
         // context argument

         name = (String)args[1].evaluate(state);
         value = args[2].evaluate(state);
      }
      else
      {
         return null;
      }

      // The name is trimmed before the value is set, and the result of setAttributeValue is
      // returned unchanged.
      return element.setAttributeValue(name.trim(), value);
   }

   /**
    * Creates the query for a constant attribute name.
    */
   @Override
   protected final FlexQuery setName(String name, FlexQuery query)
   {
      // args[argCount - 1] is the value in both forms: args[1] with two arguments, args[2] with
      // three.
      return new SetAttrQuery(name, query, args[argCount - 1]);
   }
}
