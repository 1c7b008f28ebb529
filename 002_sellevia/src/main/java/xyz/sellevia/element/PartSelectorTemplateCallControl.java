/*
 * Factory entry that builds its element with the factory's createCallTemplateElement and reports a
 * constant pair of integers as its first and last index.
 */
package xyz.sellevia.element;

/**
 * Factory entry for template call control elements.
 */
final class PartSelectorTemplateCallControl implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createCallTemplateElement();
   }

   @Override
   public final int getFirstIndex()
   {
      return -1261659293;
   }

   @Override
   public final int getLastIndex()
   {
      return -1928076582;
   }
}
