/*
 * Stateless factory entry with two constant index values.
 */
package xyz.sellevia.element;

/**
 * Factory entry for panel elements.
 */
final class PartSelectorPanel implements ElementFactoryEntry
{
   /**
    * Creation is delegated to the factory's createShapeNode each time this is called.
    */
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createShapeNode();
   }

   @Override
   public final int getFirstIndex()
   {
      return 1793644328;
   }

   @Override
   public final int getLastIndex()
   {
      return -1162888623;
   }
}
