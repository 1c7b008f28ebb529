/*
 * Factory entry that delegates to createHorizontalRule on the supplied factory and reports two
 * constant index values.
 */
package xyz.sellevia.element;

/**
 * Factory entry for horizontal rule elements.
 */
final class PartSelectorHr implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createHorizontalRule();
   }

   @Override
   public final int getFirstIndex()
   {
      return 59974;
   }

   @Override
   public final int getLastIndex()
   {
      return 1834941;
   }
}
