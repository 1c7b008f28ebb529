/*
 * Factory entry that obtains its element from the factory's createTextBlockElement and returns a
 * fixed pair of first and last index constants.
 */
package xyz.sellevia.element;

/**
 * Factory entry for page break elements.
 */
final class PartSelectorPageBreak implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createTextBlockElement();
   }

   @Override
   public final int getFirstIndex()
   {
      return -1722573717;
   }

   @Override
   public final int getLastIndex()
   {
      return -682013982;
   }
}
