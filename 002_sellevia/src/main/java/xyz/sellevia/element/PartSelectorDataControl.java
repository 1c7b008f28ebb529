/*
 * Factory entry that delegates element creation to createDataControl on the given factory and
 * reports a constant pair of first and last indexes.
 */
package xyz.sellevia.element;

/**
 * Factory entry for data control elements.
 */
final class PartSelectorDataControl implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createDataControl();
   }

   @Override
   public final int getFirstIndex()
   {
      return -748599004;
   }

   @Override
   public final int getLastIndex()
   {
      return 1363177421;
   }
}
