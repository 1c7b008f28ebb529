/*
 * Resolves an element's type through "resolveElementType", which is registered with four
 * signatures: no argument, type names only, element only, or element plus type names. When the
 * last argument is a constant string and a DsmSchema sits in the scratch slot, resolve parses the
 * names into elementTypes once, and evaluate calls resolveType with them. Otherwise evaluate works
 * out at run time which argument is the element and passes the names string, possibly null, to
 * resolveTypeNamed.
 */
package xyz.sellevia.c.a.b.a.elementquery;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;

public final class ResolveElementType extends AbstractKeyQuery {
   public ResolveElementType() {
      super(GOMElementType.CLASS);
   }

   public static void register(FunctionRegistry registry) {
      // The null entry declares the call with no arguments.
      registry.declareFunctionSets("resolveElementType", new ArgDef[][]{null, {QueryKeys.elementTypeNamesKey}, {QueryKeys.elementType}, {QueryKeys.elementType, QueryKeys.elementTypeNamesKey}}, FunctionGroups.GENERATOR, new ResolveElementType());
   }

   @Override
   public final FlexQuery resolve(QueryState state, GOMElementType type) throws FlexQueryException {
      // With no arguments there are no names to parse, so nothing is precomputed.
      if (this.argCount > 0) {
         FlexQuery namesArg;
         // only a last argument of the expected type holds the type names
         if ((namesArg = this.args[this.argCount - 1]).getType() == STRING && namesArg.isConstant(state)) {
            DsmSchema schema;
            if ((schema = (DsmSchema)state.getScratch()) != null) {
               try {
                  this.elementTypes = schema.parseTypeList((String)namesArg.evaluate(state));
                  this.query = namesArg;
               } catch (SelleViaException e) {
                  throw new FlexQueryException(e, namesArg);
               }
            }
         }
      }

      return this;
   }

   @Override
   public final Object evaluate(QueryState state) throws SelleViaException {
      // elementTypes is set only after a names argument was parsed in resolve, so argCount is 1 or 2
      // here. With 1, the current element is used.
      if (this.elementTypes != null) {
         GenElement element;
         if ((element = this.argCount == 1 ? ((GeneratorContext)state.currentContext()).currentElement() : (GenElement)this.args[0].evaluate(state)) != null) {
            return element.resolveType(this.elementTypes);
         }
      } else {
         Object firstValue;
         GenElement element;
         String typeNames;
         // the first argument is either the element or the type names
         if ((firstValue = this.argCount > 0 ? this.args[0].evaluate(state) : null) instanceof GenElement || firstValue == null && this.argCount > 0 && this.args[0].getType() != STRING) {
            element = (GenElement)firstValue;
            typeNames = this.argCount > 1 ? (String)this.args[1].evaluate(state) : null;
         } else {
            element = ((GeneratorContext)state.currentContext()).currentElement();
            typeNames = firstValue != null ? (String)firstValue : null;
         }

         if (element != null) {
            return element.resolveTypeNamed(typeNames);
         }
      }

      // Null is returned whenever no element is available, on either path.
      return null;
   }
}
