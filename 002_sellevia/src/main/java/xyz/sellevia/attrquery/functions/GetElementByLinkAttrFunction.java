/*
 * Implements getElementByLinkAttr(element, linkAttrName, index[, elementTypeSpec]), returning the
 * child at an index reached through a link attribute. resolve binds what it can in advance into
 * this instance's fields: the trimmed name when constant, and the element types of a constant type
 * spec when a DsmSchema scratch object is present. evaluate then uses those fields, evaluates only
 * what is still unbound, and passes element, name, index and types to getChildAt.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.core.generator.AttrFunctionTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * <code>GetElementByLinkAttrFunction</code> implements the
 * <code>getElementByLinkAttr</code> function.
 */
public final class GetElementByLinkAttrFunction extends AbstractAttributeItem
{
   public GetElementByLinkAttrFunction()
   {
      super(GOMElement.CLASS);
   }

   /**
    * Registers the getElementByLinkAttr functions.
    */
   public static void register(FunctionRegistry functions)
   {
      // The two argument lists differ only by the trailing element type spec, so argCount is 3 or
      // 4 in the methods below.
      functions.declareFunctionSets(
         "getElementByLinkAttr",
         new ArgDef[][]
         {
            // (element, linkAttrName, index)
            { QueryKeys.elementType, QueryKeys.linkAttrNameKey, QueryKeys.indexKey },
            // (element, linkAttrName, index, elementTypeSpec)
            { QueryKeys.elementType, QueryKeys.linkAttrNameKey, QueryKeys.indexKey, QueryKeys.elementTypeSpecKey }
         },
         AttrFunctionTypes.ARG_CLASSES,
         new GetElementByLinkAttrFunction()
      );
   }

   /**
    * Resolves the query, binding the constant arguments.
    */
   @Override
   public final FlexQuery resolve(QueryState state, GOMElementType elementType)
      throws FlexQueryException
   {
      FlexQuery nameArg;

      // Evaluating a constant name here stores it in the name field, which evaluate prefers over
      // args[1]; a SelleViaException is rethrown as a FlexQueryException tied to that argument.
      if ((nameArg = args[1]).isConstant(state))
      {
         try
         {
            name = ((String)nameArg.evaluate(state)).trim();
         }
         catch (SelleViaException e)
         {
            throw new FlexQueryException(e, nameArg);
         }
      }

      FlexQuery flagArg = null;
      DsmSchema schema;

      if (argCount == 4)
      {
         // The type spec is bound early only when it is constant and getScratch returns a
         // DsmSchema; otherwise flagTargets stays null and evaluate resolves the spec against the
         // element's own schema on each call.
         if ((flagArg = args[3]).isConstant(state))
         {
            // element type spec

            if ((schema = (DsmSchema)state.getScratch()) != null)
            {
               try
               {
                  flagTargets = schema.selectElementTypes((String)flagArg.evaluate(state));
               }
               catch (SelleViaException e)
               {
                  throw new FlexQueryException(e, flagArg);
               }
            }
         }
      }

      // Only lenient mode records the constant argument queries. The type spec query is kept only
      // if its types were actually bound above.
      if (state.isLenient())
      {
         if (name != null)
         {
            this.nameQuery = nameArg;
            negated = true;
         }

         if (flagTargets != null)
         {
            this.flagQuery = flagArg;
         }
      }

      // resolve returns this same instance, so the fields set above carry into evaluate.
      return this;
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
      Element2[] targets;
      String name;
      String flag;
      int index;

      if ((element = (GenElement)args[0].evaluate(state)) != null)
      {
         // A name bound by resolve arrives trimmed; one evaluated here is passed on as given.
         name = this.name != null ? this.name : (String)args[1].evaluate(state);

         index = evaluateIntArg(state, 2);

         targets = flagTargets;

         // With three arguments flagTargets is never set, so getChildAt receives null types.
         if (argCount == 4 && targets == null)
         {
            // element type spec

            flag = (String)args[3].evaluate(state);

            targets = element.getSchema().selectElementTypes(flag);
         }

         return element.getChildAt((GeneratorContext)state.currentContext(), name, index, targets);
      }

      // A null element skips every other argument, so name, index and spec are not evaluated.
      return null;
   }
}
