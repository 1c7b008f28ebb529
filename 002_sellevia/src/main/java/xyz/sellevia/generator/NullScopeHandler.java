package xyz.sellevia.generator;

import xyz.sellevia.element.TemplateNode;

/**
 * A condition that never accepts and counts no elements, so its scope yields nothing.
 */
final class NullScopeHandler extends BaseCondition
{
   NullScopeHandler(AbstractGenerator sc, TemplateNode el)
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
