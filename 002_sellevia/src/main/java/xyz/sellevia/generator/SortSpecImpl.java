package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.SortSpec;

/**
 * The generator's sort-spec section (a repeating section): its condition is a FrameWriter.
 */
public final class SortSpecImpl extends SortSpec implements Resolver
{
   private FrameWriter delegate;
   
   
   public SortSpecImpl(AbstractGenerator context)
   {
      this.delegate=new FrameWriter(context,this);
   }
   
   
   @Override
   public final BaseCondition getCondition()
   {
      return delegate;
   }
   
   
   @Override
   public final void attachToTemplate() throws TemplateException
   {
      if (isDisabled() || !hasEffectiveElementType()) return;
      
      // A grouped section flags its delegate before the delegate is prepared.
      if (isInGroup()) delegate.flagged=true;
      super.attachToTemplate();
      delegate.loadFilters();
   }
}
