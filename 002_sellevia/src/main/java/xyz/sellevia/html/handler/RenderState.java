package xyz.sellevia.html.handler;

import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.BaseRenderNode;

/**
 * Where an HTML fragment is rendered: the root render node, the space still owed above the next
 * paragraph, and the generator whose template styles apply.
 */
public final class RenderState
{
   private BaseRenderNode rootElement;

   private AbstractGenerator parent;

   private int topSpace = 0;

   public RenderState(AbstractGenerator parent, BaseRenderNode rootElement)
   {
      this.parent = parent;
      this.rootElement = rootElement;
   }

   public final BaseRenderNode getRootElement()
   {
      return rootElement;
   }

   public final AbstractGenerator getParent()
   {
      return parent;
   }

   public final int getTopSpace()
   {
      return topSpace;
   }

   public final void setTopSpace(int topSpace)
   {
      this.topSpace = topSpace;
   }
}
