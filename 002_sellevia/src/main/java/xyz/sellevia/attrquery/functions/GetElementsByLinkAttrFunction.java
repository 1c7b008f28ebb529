/*
 * Implements getElementsByLinkAttr with an optional leading element and an optional trailing
 * boolean filter query, returning the element's children selected through a link attribute.
 * resolve tells the forms apart by whether the first argument has STRING type. With a non-constant
 * name it keeps this instance for full evaluation, in lenient mode it records the name on this
 * instance, and otherwise it builds an ElementsByLinkAttrQuery with the constant name and, when
 * possible, a prebuilt filter.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * <code>GetElementsByLinkAttrFunction</code> implements the
 * <code>getElementsByLinkAttr</code> function.
 */
public final class GetElementsByLinkAttrFunction extends AbstractAttributeItem
{
   public GetElementsByLinkAttrFunction()
   {
      super(ENUMERATION);
   }

   /**
    * Registers the getElementsByLinkAttr functions.
    */
   public static void register(FunctionRegistry functions)
   {
      // Four argument lists: name; name and filter; element and name; element, name and filter.
      functions.declareFunctionSets(
         "getElementsByLinkAttr",
         new ArgDef[][]
         {
            { QueryKeys.linkAttrNameKey },
            { QueryKeys.linkAttrNameKey, QueryKeys.filterQueryArg },
            { QueryKeys.elementType, QueryKeys.linkAttrNameKey },
            { QueryKeys.elementType, QueryKeys.linkAttrNameKey, QueryKeys.filterQueryArg }
         },
         AttrFunctionTypes.ARG_CLASSES,
         new GetElementsByLinkAttrFunction()
      );
   }

   /**
    * Resolves the query when the attribute name is constant.
    */
   @Override
   public final FlexQuery resolve(QueryState state, GOMElementType elementType)
      throws FlexQueryException
   {
      FlexQuery elementQuery;
      FlexQuery nameQuery;
      String name;

      // A STRING first argument can only be the link attribute name, so the call has no element
      // argument.
      if ((nameQuery = args[0]).getType() == STRING)
      {
         // no element argument: the current element is used

         elementQuery = null;
      }
      else
      {
         elementQuery = nameQuery;
         nameQuery = args[1];
         // With an explicit element argument the passed element type no longer describes the
         // element, so it is dropped; in lenient mode this makes negated true.
         elementType = null;
      }

      if (!nameQuery.isConstant(state))
      {
         return this;   // indeterminate
      }

      try
      {
         name = ((String)nameQuery.evaluate(state)).trim();
      }
      catch (SelleViaException e)
      {
         throw new FlexQueryException(e, nameQuery);
      }

      if (state.isLenient())
      {
         this.name = name;
         this.nameQuery = nameQuery;
         negated = elementType == null || !elementType.hasAttrDef(name);

         return this;
      }
      else
      {
         // the filter argument, if given, is the last one
         FlexQuery filterArg = argCount == (elementQuery != null ? 3 : 2) ? args[argCount - 1] : null;
         // Example: for getElementsByLinkAttr(e, "x", f) argCount is 3 with an element, so
         // filterArg is args[2]; for getElementsByLinkAttr("x") argCount is 1, not 2, so filterArg
         // is null.
         FlexQuery filter = null;

         if (filterArg != null && filterArg.isConstant(state))
         {
            try
            {
               filter = (FlexQuery)filterArg.evaluate(state);
               // Clearing filterArg makes the new query use the prebuilt filter as its default
               // instead of evaluating the argument again.
               filterArg = null;
            }
            catch (SelleViaException e)
            {
               throw new FlexQueryException(e, filterArg);
            }
         }

         return new ElementsByLinkAttrQuery(name, elementQuery, filterArg, filter);
      }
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
      FlexQuery elementQuery;
      FlexQuery filter = null;
      GenElement element;
      String name;

      // At evaluation the same STRING test picks the form, and the filter is evaluated only when
      // an argument follows the name.
      if ((elementQuery = args[0]).getType() == STRING)
      {
         element = ctx.currentElement();
         name = (String)elementQuery.evaluate(state);

         if (argCount > 1)
         {
            filter = (FlexQuery)args[1].evaluate(state);
         }
      }
      else
      {
         element = (GenElement)elementQuery.evaluate(state);
         name = (String)args[1].evaluate(state);

         if (argCount > 2)
         {
            filter = (FlexQuery)args[2].evaluate(state);
         }
      }

      // A null element yields MathUtil.NOT_FOUND rather than null.
      if (element == null)
      {
         return MathUtil.NOT_FOUND;
      }
      else
      {
         return element.selectChildren(ctx, name, filter);
      }
   }
}
