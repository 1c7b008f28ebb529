/*
 * Factory entry that delegates to createCallStockSection on the given factory and returns a fixed
 * pair of first and last index constants.
 */
package xyz.sellevia.element;

/**
 * Factory entry for SS call control elements.
 */
final class PartSelectorSsCallControl implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createCallStockSection();
   }

   @Override
   public final int getFirstIndex()
   {
      return -1137778999;
   }

   @Override
   public final int getLastIndex()
   {
      return -1887253632;
   }
}
