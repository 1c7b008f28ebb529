/*
 * Factory entry that obtains its element from the factory's createStockSection and reports two
 * constant first and last index values.
 */
package xyz.sellevia.element;

/**
 * Factory entry for SS call elements.
 */
final class PartSelectorSsCall implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createStockSection();
   }

   @Override
   public final int getFirstIndex()
   {
      return 308814113;
   }

   @Override
   public final int getLastIndex()
   {
      return -1945969142;
   }
}
