/*
 * Factory entry that delegates to the factory's createExpressionElement and reports two constant
 * integers as its first and last index.
 */
package xyz.sellevia.element;

/**
 * Factory entry for query section elements.
 */
final class PartSelectorQuerySection implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createExpressionElement();
   }

   @Override
   public final int getFirstIndex()
   {
      return 2075098974;
   }

   @Override
   public final int getLastIndex()
   {
      return -108091897;
   }
}
