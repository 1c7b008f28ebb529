/*
 * A repeating section whose condition is a FrameWriter built from the generator and this section,
 * and whose name is that writer's describe() text. Attaching skips a disabled section or one
 * without an effective element type. Otherwise it flags the writer for a section in a group, runs
 * the inherited attach and then loads the writer's filters.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.RepeatingSection;

public final class ScopeWrapper extends RepeatingSection implements Resolver
{
   private FrameWriter delegate;
   
   
   public ScopeWrapper(AbstractGenerator context)
   {
      this.delegate=new FrameWriter(context,this);
   }
   
   
   @Override
   public final BaseCondition getCondition()
   {
      return delegate;
   }
   
   
   @Override
   public final String getName()
   {
      return delegate.describe();
   }
   
   
   @Override
   public final void attachToTemplate() throws TemplateException
   {
      if (isDisabled() || !hasEffectiveElementType()) return;
      
      if (isInGroup()) delegate.flagged=true;
      super.attachToTemplate();
      delegate.loadFilters();
   }
}
