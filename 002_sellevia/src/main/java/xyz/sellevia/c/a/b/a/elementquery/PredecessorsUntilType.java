/*
 * Builds a Vector of an element's predecessors through findPredecessorsUntil, passing types
 * selected from a type spec and a boolean included flag. The two-argument form (spec, flag) tests
 * the current generator element, and the three-argument form takes the element first. When the
 * spec is constant, resolve selects the types once from a DsmSchema in the query state's scratch
 * slot. Otherwise evaluate selects them from the element's schema on each call.
 */
package xyz.sellevia.c.a.b.a.elementquery;

import java.util.Vector;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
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

public final class PredecessorsUntilType extends AbstractKeyQuery {
   public PredecessorsUntilType() {
      super(VECTOR);
   }

   public static void register(FunctionRegistry registry) {
      registry.declareFunctionSets("getPredecessorsUntilType", new ArgDef[][]{{QueryKeys.elementTypeSpecKey, QueryKeys.includedKey}, {QueryKeys.elementType, QueryKeys.elementTypeSpecKey, QueryKeys.includedKey}}, FunctionGroups.GENERATOR, new PredecessorsUntilType());
   }

   @Override
   public final FlexQuery resolve(QueryState state, GOMElementType type) throws FlexQueryException {
      // the type spec is the second to last argument
      FlexQuery typeSpecArg = this.args[this.argCount - 2];
      if (typeSpecArg.isConstant(state)) {
         DsmSchema schema;
         // With no schema available, elementTypes stays null and evaluate resolves the spec
         // itself.
         if ((schema = (DsmSchema)state.getScratch()) != null) {
            try {
               this.elementTypes = schema.selectTypesQuery((String)typeSpecArg.evaluate(state), true);
               this.query = typeSpecArg;
            } catch (SelleViaException e) {
               throw new FlexQueryException(e, typeSpecArg);
            }
         }
      }

      return this;
   }

   @Override
   public final Object evaluate(QueryState state) throws SelleViaException {
      GenElement element;
      boolean included;
      Element2[] types;
      if (this.elementTypes != null) {
         // argCount is 2 or 3 here, and the flag is always last, at index 1 or 2.
         if (this.argCount == 2) {
            element = ((GeneratorContext)state.currentContext()).currentElement();
            included = this.evaluateBoolArg(state, 1);
         } else {
            element = (GenElement)this.args[0].evaluate(state);
            included = this.evaluateBoolArg(state, 2);
         }

         // The flag is evaluated before this null check, so its argument runs even when an empty
         // Vector is returned.
         if (element == null) {
            return new Vector();
         }

         types = this.elementTypes;
      } else {
         String typeSpec;
         if (this.argCount == 2) {
            element = ((GeneratorContext)state.currentContext()).currentElement();
            typeSpec = (String)this.args[0].evaluate(state);
            included = this.evaluateBoolArg(state, 1);
         } else {
            element = (GenElement)this.args[0].evaluate(state);
            typeSpec = (String)this.args[1].evaluate(state);
            included = this.evaluateBoolArg(state, 2);
         }

         if (element == null) {
            return new Vector();
         }

         // The second argument, true, matches the one passed during resolve, so both paths select
         // types the same way.
         types = element.getSchema().selectTypesQuery(typeSpec, true);
      }

      return element.findPredecessorsUntil(types, included);
   }
}
