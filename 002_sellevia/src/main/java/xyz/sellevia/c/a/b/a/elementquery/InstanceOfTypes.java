/*
 * Registers another pair of "instanceOf" signatures that take an array of element types that is
 * already resolved, instead of a type spec string, with or without an explicit element argument.
 * Each evaluation tests the element against that array, using the current context element in the
 * one-argument form, and caches nothing between calls.
 */
package xyz.sellevia.c.a.b.a.elementquery;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.query.keys.QueryKeys;

public final class InstanceOfTypes extends BooleanFunction {
   public InstanceOfTypes() {
   }

   public static void register(FunctionRegistry registry) {
      ArgDef typesArg = new ArgDef("elementTypes", GOMElementType.ARRAY);
      // The types argument comes last in both forms.
      registry.declareFunctionSets("instanceOf", new ArgDef[][]{{typesArg}, {QueryKeys.elementType, typesArg}}, FunctionGroups.GENERATOR, new InstanceOfTypes());
   }

   @Override
   public final Object evaluate(QueryState state) throws SelleViaException {
      GenElement element;
      Element2[] types;
      if (this.argCount == 1) {
         element = ((GeneratorContext)state.currentContext()).currentElement();
         types = (Element2[])this.args[0].evaluate(state);
      } else {
         element = (GenElement)this.args[0].evaluate(state);
         types = (Element2[])this.args[1].evaluate(state);
      }

      // A null element or a null types array yields false instead of being passed to
      // matchesAnyType.
      if (element != null && types != null && element.matchesAnyType(types)) {
         return Boolean.TRUE;
      } else {
         return Boolean.FALSE;
      }
   }
}
