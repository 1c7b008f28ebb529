/*
 * Answers whether an element matches any of a fixed array of element types, resolved before this
 * object was built, and returns Boolean.TRUE or Boolean.FALSE. The element comes from the held
 * element query when there is one, otherwise from the current generator context's current element.
 */
package xyz.sellevia.c.a.b.a.elementquery;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;

final class InstanceOfCheck extends BaseFlexQuery {
   private Element2[] elements;
   /**
    * Null means the current element of the context is tested instead of an evaluated argument.
    */
   private FlexQuery query;

   InstanceOfCheck(Element2[] elements, FlexQuery query) {
      this.elements = elements;
      this.query = query;
   }

   @Override
   public final Class getType() {
      return ValueTypes.BOOLEAN;
   }

   @Override
   public final Object evaluate(QueryState state) throws SelleViaException {
      GeneratorContext context = (GeneratorContext)state.currentContext();
      GenElement element;
      if (this.query != null) {
         if ((element = (GenElement)this.query.evaluate(state)) == null) {
            return Boolean.FALSE;
         }
      } else {
         element = context.currentElement();
      }

      // A null current element gives false rather than reaching matchesAnyType.
      return element != null && element.matchesAnyType(this.elements) ? Boolean.TRUE : Boolean.FALSE;
   }
}
