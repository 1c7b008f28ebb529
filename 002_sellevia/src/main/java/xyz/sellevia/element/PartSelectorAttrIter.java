/*
 * Stateless factory entry that pairs one creation call with two fixed index constants.
 */
package xyz.sellevia.element;

/**
 * Factory entry for attribute iterators.
 */
final class PartSelectorAttrIter implements ElementFactoryEntry
{
   /**
    * The element comes from the factory's createSortSpec, so this entry keeps no state.
    */
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createSortSpec();
   }

   @Override
   public final int getFirstIndex()
   {
      return -380670998;
   }

   @Override
   public final int getLastIndex()
   {
      return 1731105427;
   }
}
