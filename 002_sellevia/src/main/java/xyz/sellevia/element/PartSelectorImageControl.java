/*
 * Factory entry whose element comes from the factory's createImageControl, with constant first and
 * last index values returned by the getters.
 */
package xyz.sellevia.element;

/**
 * Factory entry for image control elements.
 */
final class PartSelectorImageControl implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createImageControl();
   }

   @Override
   public final int getFirstIndex()
   {
      return -1371524053;
   }

   @Override
   public final int getLastIndex()
   {
      return -330964318;
   }
}
