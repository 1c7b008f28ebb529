package xyz.sellevia.element;

import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.generator.AbstractGOMContext;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateParam;

/**
 * Global object model helper for generating this template.
 */
final class TemplateGeneratorAdapter extends AbstractGOMContext
{
   /**
    * Containing template.
    */
   private DocTemplate template;

   /**
    * Initializes from the specified model.
    */
   TemplateGeneratorAdapter(DocTemplate model)
   {
      super();
      template = model;
   }

   /**
    * Returns the containing template.
    */
   @Override
   public final Template getTemplate()
   {
      return template;
   }

   /**
    * Returns the DSM type of the containing template.
    */
   @Override
   public final DSMType getDsmType()
   {
      return template.getDsmType();
   }

   /**
    * Returns true.
    */
   @Override
   public final boolean hasValue()
   {
      return true;
   }

   /**
    * Returns null for every name.
    */
   @Override
   public final Object getValue(String name)
   {
      return null;
   }

   /**
    * Resolves the named template parameter. For an empty name the default
    * parameter is returned if one is set.
    */
   @Override
   public final TemplateParam lookupParam(String name)
      throws TemplateException
   {
      // This reads as (name not empty) or (no default). A null or empty name returns the default
      // parameter when one is set. Otherwise the name is resolved against the template parameters,
      // even when it is empty.
      if (name != null && name.length() != 0 || super.param == null) {
         return template.params.getParam(name);
      }
      return super.param;
   }
}
