/*
 * A condition that never holds: both test variants answer false and evaluateInt answers 0,
 * whatever the context, parent or flag, while the generator and template element are just passed
 * to BaseCondition.
 */
package xyz.sellevia.generator;

import xyz.sellevia.element.TemplateElement;

final class NullScopeHandler extends BaseCondition
{
   NullScopeHandler(AbstractGenerator sc, TemplateElement el)
   {
      super(sc,el);
   }
   
   
   @Override
   public final boolean test(GeneratorContext s, GenElement parent)
   {
      return false;
   }


   @Override
   public final boolean test
   (GeneratorContext s, GenElement parent, boolean flagged)
   {
      return false;
   }


   @Override
   public final int evaluateInt(GeneratorContext s)
   {
      return 0;
   }
}
