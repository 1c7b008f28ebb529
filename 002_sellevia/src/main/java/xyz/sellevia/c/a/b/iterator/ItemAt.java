/*
 * Declares itemAt(iterator, pos), which returns the item that the given iterator reports at an
 * integer position through getItemAt, or null when the iterator argument evaluates to null.
 */
package xyz.sellevia.c.a.b.iterator;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMIterator;
import xyz.sellevia.core.generator.FunctionGroups;

public final class ItemAt extends BaseQuery {
   public ItemAt() {
   }

   public static void register(FunctionRegistry registry) {
      registry.declareFunction("itemAt", new ArgDef[]{new ArgDef("iterator", GOMIterator.CLASS), new ArgDef("pos", INTEGER)}, FunctionGroups.GENERATOR, new ItemAt());
   }

   @Override
   public final Object evaluate(QueryState state) throws SelleViaException {
      GOMIterator iterator;
      if ((iterator = (GOMIterator)this.args[0].evaluate(state)) != null) {
         // The position is evaluated only after the iterator is known to be non-null, and its
         // range is left to getItemAt.
         return iterator.getItemAt(this.evaluateIntArg(state, 1));
      } else {
         return null;
      }
   }
}
