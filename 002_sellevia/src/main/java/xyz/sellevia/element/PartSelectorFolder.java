/*
 * Factory entry that asks the factory for createRepeatingSection and returns two fixed constants
 * as its first and last index.
 */
package xyz.sellevia.element;

/**
 * Factory entry for folder elements.
 */
final class PartSelectorFolder implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createRepeatingSection();
   }

   @Override
   public final int getFirstIndex()
   {
      return -505023574;
   }

   @Override
   public final int getLastIndex()
   {
      return -1963231839;
   }
}
