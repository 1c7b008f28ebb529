/*
 * Factory entry that calls the same createTextNode as PartSelectorTextControl but reports a
 * different pair of first and last index constants.
 */
package xyz.sellevia.element;

/**
 * Second factory entry for text control elements.
 */
final class PartSelectorTextControlAlt implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createTextNode();
   }

   @Override
   public final int getFirstIndex()
   {
      return 1789938712;
   }

   @Override
   public final int getLastIndex()
   {
      return -1166594239;
   }
}
