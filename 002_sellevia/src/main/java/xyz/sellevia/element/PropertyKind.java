/*
 * Fixed, ordered set of property categories, each a TemplateKey with a display topic and an
 * ordinal. Ordering looks only at the ordinals, so keys sort in declaration order from
 * allProperties (0) to template (14), whatever their topics.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateKey;

final class PropertyKind extends TemplateKey {

   /**
    * Ordinals are unique and follow declaration order, and compareKeys relies on them alone.
    */
   final static PropertyKind  allProperties = new PropertyKind("All Properties", 0);
   final static PropertyKind  text          = new PropertyKind("Text", 1);
   final static PropertyKind  textFlow      = new PropertyKind("Text Flow", 2);
   final static PropertyKind  paragraph     = new PropertyKind("Paragraph", 3);
   final static PropertyKind  table         = new PropertyKind("Table", 4);
   final static PropertyKind  list          = new PropertyKind("List", 5);
   final static PropertyKind  image         = new PropertyKind("Image", 6);
   final static PropertyKind  component     = new PropertyKind("Component", 7);
   final static PropertyKind  control       = new PropertyKind("Control", 8);
   final static PropertyKind  controlGroup  = new PropertyKind("Control Group", 9);
   final static PropertyKind  horizontalRule = new PropertyKind("Horizontal Rule", 10);
   final static PropertyKind  spacer        = new PropertyKind("Spacer", 11);
   final static PropertyKind  section       = new PropertyKind("Section", 12);
   final static PropertyKind  style         = new PropertyKind("Style", 13);
   final static PropertyKind  template      = new PropertyKind("Template", 14);
   
   private int ordinal;
   
   private PropertyKind (String topic, int ordinal) {
      super(topic);
      this.ordinal = ordinal;
   }
   
   @Override
   public final int compareKeys (TemplateKey key) {
      // The difference of two ordinals in 0..14 cannot overflow. A key of any other class fails
      // the cast, and so does compareTo given an object that is not a TemplateKey.
      return this.ordinal - ((PropertyKind) key).ordinal;
   }

   @Override
   public final int compareTo (Object other) {
      return compareKeys((TemplateKey) other);
   }

}
