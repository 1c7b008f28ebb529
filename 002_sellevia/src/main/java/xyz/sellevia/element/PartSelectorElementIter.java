/*
 * Stateless factory entry pairing one creation call with two constant index values.
 */
package xyz.sellevia.element;

/**
 * Factory entry for element iterators.
 */
final class PartSelectorElementIter implements ElementFactoryEntry
{
   /**
    * Creation is passed to the factory's createForEach; nothing is cached here.
    */
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createForEach();
   }

   @Override
   public final int getFirstIndex()
   {
      return 1349021911;
   }

   @Override
   public final int getLastIndex()
   {
      return 599547278;
   }
}
