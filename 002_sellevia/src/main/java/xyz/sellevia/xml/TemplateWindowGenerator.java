/*
 * Implements WindowTemplateAction by opening a new XmlGenerator window for the template, owned by
 * the given window and using the DocumentEngine given at construction. Each show call opens a
 * separate window.
 */
package xyz.sellevia.xml;

import java.awt.Window;

import xyz.sellevia.api.generator.WindowTemplateAction;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.util.DocumentEngine;

class TemplateWindowGenerator implements WindowTemplateAction
{
   private DocumentEngine context;

   TemplateWindowGenerator(DocumentEngine context)
   {
      this.context = context;
   }

   @Override
   public final void show(Window owner, Template template)
   {
      XmlGenerator window = new XmlGenerator(owner, context, template);
      window.show();
   }
}
