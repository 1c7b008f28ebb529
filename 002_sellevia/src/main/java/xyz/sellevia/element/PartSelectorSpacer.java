/*
 * Factory entry that delegates element creation to createVerticalSpacingElement and returns a
 * constant pair of first and last index values.
 */
package xyz.sellevia.element;

/**
 * Factory entry for spacer elements.
 */
final class PartSelectorSpacer implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createVerticalSpacingElement();
   }

   @Override
   public final int getFirstIndex()
   {
      return -132249752;
   }

   @Override
   public final int getLastIndex()
   {
      return -1590458017;
   }
}
