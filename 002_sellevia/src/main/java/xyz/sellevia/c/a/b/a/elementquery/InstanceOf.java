package xyz.sellevia.c.a.b.a.elementquery;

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

/**
 * Tests whether an element matches any type named by a type spec, yielding Boolean.TRUE or
 * Boolean.FALSE. The element is the current one by default.
 */
public final class InstanceOf extends AbstractKeyQuery {
   /**
    * The type spec last used to fill elementTypes. It stays null until the first evaluation with a
    * non-null element.
    */
   private String cachedName = null;

   public InstanceOf() {
      super(BOOLEAN);
   }

   public static void register(FunctionRegistry registry) {
      registry.declareFunctionSets("instanceOf", new ArgDef[][]{{QueryKeys.elementTypeSpecKey}, {QueryKeys.elementType, QueryKeys.elementTypeSpecKey}}, FunctionGroups.GENERATOR, new InstanceOf());
   }

   @Override
   public final FlexQuery resolve(QueryState state, GOMElementType type) throws FlexQueryException {
      FlexQuery elementArg;
      FlexQuery typeSpecArg;
      if (this.argCount == 1) {
         elementArg = null;
         typeSpecArg = this.args[0];
      } else {
         elementArg = this.args[0];
         typeSpecArg = this.args[1];
      }

      DsmSchema schema;
      if (typeSpecArg.isConstant(state) && (schema = (DsmSchema)state.getScratch()) != null) {
         try {
            Element2[] types = schema.selectElementTypes((String)typeSpecArg.evaluate(state));
            // In lenient mode this query is kept with the types stored. Otherwise it is replaced by
            // an InstanceOfCheck holding the types and the element argument, which is null when
            // the current element is to be tested.
            if (state.isLenient()) {
               this.elementTypes = types;
               this.query = typeSpecArg;
               return this;
            } else {
               // otherwise replaced by a query bound to the resolved types
               return new InstanceOfCheck(types, elementArg);
            }
         } catch (SelleViaException e) {
            throw new FlexQueryException(e, typeSpecArg);
         }
      } else {
         return this;
      }
   }

   @Override
   public final Object evaluate(QueryState state) throws SelleViaException {
      GenElement element;
      String typeSpec;
      if (this.argCount == 1) {
         element = ((GeneratorContext)state.currentContext()).currentElement();
         typeSpec = (String)this.args[0].evaluate(state);
      } else {
         element = (GenElement)this.args[0].evaluate(state);
         typeSpec = (String)this.args[1].evaluate(state);
      }

      // A null element gives FALSE without looking at the types.
      if (element != null) {
         // the types are looked up again only when the type spec changes
         if (this.cachedName == null || !this.cachedName.equals(typeSpec)) {
            this.cachedName = typeSpec;
            this.elementTypes = element.getSchema().selectElementTypes(typeSpec);
         }

         if (element.matchesAnyType(this.elementTypes)) {
            return Boolean.TRUE;
         }
      }

      return Boolean.FALSE;
   }
}
