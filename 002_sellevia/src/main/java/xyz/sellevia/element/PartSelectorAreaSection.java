/*
 * Factory entry that builds its element by calling the factory's createAreaElement and reports a
 * fixed pair of first and last index constants.
 */
package xyz.sellevia.element;

/**
 * Factory entry for area section elements.
 */
final class PartSelectorAreaSection implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createAreaElement();
   }

   @Override
   public final int getFirstIndex()
   {
      return -1955320389;
   }

   @Override
   public final int getLastIndex()
   {
      return 1160842738;
   }
}
