/*
 * Collects the predecessors of an element that match a type spec, as a Vector. It is registered as
 * "getPredecessorsByType" with either the spec alone, which uses the current generator element, or
 * an element plus the spec. When the spec is constant and a DsmSchema is available as the query
 * state's scratch object, resolve selects the matching types once and stores them in elementTypes.
 * Evaluate then reuses those types; otherwise it selects them from the element's own schema on
 * every call.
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

public final class PredecessorsByType extends AbstractKeyQuery {
   public PredecessorsByType() {
      super(VECTOR);
   }

   public static void register(FunctionRegistry registry) {
      registry.declareFunctionSets("getPredecessorsByType", new ArgDef[][]{{QueryKeys.elementTypeSpecKey}, {QueryKeys.elementType, QueryKeys.elementTypeSpecKey}}, FunctionGroups.GENERATOR, new PredecessorsByType());
   }

   @Override
   public final FlexQuery resolve(QueryState state, GOMElementType type) throws FlexQueryException {
      // The spec is the last argument in both registered forms.
      FlexQuery typeSpecArg = this.args[this.argCount - 1];
      // a type spec known in advance is resolved against the schema only once
      if (typeSpecArg.isConstant(state)) {
         DsmSchema schema;
         // Without a schema in the scratch slot nothing is stored here, and evaluate falls back to
         // looking up the types on each call.
         if ((schema = (DsmSchema)state.getScratch()) != null) {
            try {
               this.elementTypes = schema.selectTypesQuery((String)typeSpecArg.evaluate(state), true);
               this.query = typeSpecArg;
            } catch (SelleViaException e) {
               // A spec that the schema cannot select from fails at resolve time, as a
               // FlexQueryException that points at the spec argument.
               throw new FlexQueryException(e, typeSpecArg);
            }
         }
      }

      return this;
   }

   @Override
   public final Object evaluate(QueryState state) throws SelleViaException {
      GenElement element;
      Element2[] types;
      if (this.elementTypes != null) {
         if ((element = this.argCount == 1 ? ((GeneratorContext)state.currentContext()).currentElement() : (GenElement)this.args[0].evaluate(state)) == null) {
            // A null element yields an empty Vector, not null.
            return new Vector();
         }

         types = this.elementTypes;
      } else {
         String typeSpec;
         if (this.argCount == 1) {
            element = ((GeneratorContext)state.currentContext()).currentElement();
            typeSpec = (String)this.args[0].evaluate(state);
         } else {
            element = (GenElement)this.args[0].evaluate(state);
            typeSpec = (String)this.args[1].evaluate(state);
         }

         if (element == null) {
            return new Vector();
         }

         types = element.getSchema().selectTypesQuery(typeSpec, true);
      }

      return element.findPredecessors(types);
   }
}
