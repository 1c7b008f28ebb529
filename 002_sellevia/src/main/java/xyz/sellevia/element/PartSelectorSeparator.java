/*
 * Factory entry that builds its element through the factory's createFrameElement and returns two
 * fixed index constants.
 */
package xyz.sellevia.element;

/**
 * Factory entry for separator elements.
 */
final class PartSelectorSeparator implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createFrameElement();
   }

   @Override
   public final int getFirstIndex()
   {
      return 1318549001;
   }

   @Override
   public final int getLastIndex()
   {
      return -864641870;
   }
}
