package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.property.Option;

/**
 * Property model of an image control.
 */
final class ImageLayoutPart extends ElementModel
{
   /**
    * Section property id mappings.
    */
   private static final Property[][] kindTable =
   {
      ElementProperties.controlProperties, ElementProperties.imageProperties,
      ElementProperties.paragraphProperties, ElementProperties.tableCellProperties
   };

   /**
    * Property Options table.
    */
   private static final Option[][] typeTable =
   {
      ElementProperties.imageGroups, ElementProperties.paragraphGroups, ElementProperties.tableCellGroups
   };

   /**
    * Initializes the model.
    *
    * @param owner The containing element.
    */

   public ImageLayoutPart(ElementBase owner)
   {
      // Every image control model shares the same static kind and option tables.
      super(owner, kindTable, typeTable);
   }

   /**
    * Private copy-c'tor.
    */
   private ImageLayoutPart(ElementBase src, ImageLayoutPart x)
   {
      super(src, x);
   }

   /**
    * Overrides to clone the model for select options.
    */
   @Override
   public final PropertyNode withTemplate(TemplateOwner owner)
   {
      return new ImageLayoutPart((ElementBase) owner, this);
   }

   /**
    * Implements inherited method to resolve preset parent property values. The boolean result
    * is true if the corresponding option has a value.
    *
    * {@inheritDoc}
    */
   @Override
   public final boolean hasParentValue(int propertyId)
   {
      switch (propertyId & 0x7ff00000) {

      case 220200960:
         // Only IDs in sub-group 0x0D2 with bits 8-11 set have a parent, namely the same ID with
         // those bits cleared (0x0D200105 checks 0x0D200005). Other IDs in this sub-group get
         // false, not the base result.
         if ((propertyId & 0x00000f00) != 0) {
            return isSetLocally(propertyId & 0xfffff0ff);
         }
         return false;
      }
      return super.hasParentValue(propertyId);
   }

   /**
    * Returs the settings value of the next available parent entry for the property.
    *
    * {@inheritDoc}
    */
   @Override
   public final Object getParentValue(int propertyId)
   {
      switch (propertyId & 0x7ff00000) {

      case 220200960:
         // This must agree with hasParentValue(). The value comes from the cleared ID only if that
         // ID is set locally; otherwise null is returned.
         if ((propertyId & 0x00000f00) != 0) {
            propertyId &= 0xfffff0ff;
            if (isSetLocally(propertyId)) {
               return getPropertyValue(propertyId);
            }
         }
         return null;
      }
      return super.getParentValue(propertyId);
   }
}
