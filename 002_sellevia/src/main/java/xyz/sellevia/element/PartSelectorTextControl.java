/*
 * Factory entry that calls the factory's createTextNode, as PartSelectorTextControlAlt does, and
 * returns its own pair of fixed index constants.
 */
package xyz.sellevia.element;

/**
 * Factory entry for text control elements.
 */
final class PartSelectorTextControl implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createTextNode();
   }

   @Override
   public final int getFirstIndex()
   {
      return -1422791295;
   }

   @Override
   public final int getLastIndex()
   {
      return 688985130;
   }
}
