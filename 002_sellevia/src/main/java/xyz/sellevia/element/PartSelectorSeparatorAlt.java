/*
 * Factory entry that calls the same createFrameElement as PartSelectorSeparator but reports a
 * different pair of first and last index constants.
 */
package xyz.sellevia.element;

/**
 * Second factory entry for separator elements.
 */
final class PartSelectorSeparatorAlt implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createFrameElement();
   }

   @Override
   public final int getFirstIndex()
   {
      return -664798933;
   }

   @Override
   public final int getLastIndex()
   {
      return 1446977492;
   }
}
