package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateNode;

/**
 * Parameter binding group.
 */
final class ParamBinding extends GroupElement
{
   /**
    * Initializes from the specified context.
    */
   ParamBinding(DocTemplate base, ElementContext ec, String foldName, String fileName, int idx)
   {
      super(ec, foldName, fileName, 1763675861);
   }

   /**
    * Returns the assigned template if there is one, else the inherited result.
    */
   @Override
   public final TemplateNode getTemplate()
   {
      // An assigned template takes precedence, and the inherited lookup is used only when there is
      // none.
      if (templateContext != null) {
         return templateContext;
      }
      return super.getTemplate();
   }
}
