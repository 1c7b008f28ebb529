/*
 * Factory entry whose createElement calls the factory's createTemplateControlElement, while the
 * two index getters return fixed integer constants.
 */
package xyz.sellevia.element;

/**
 * Factory entry for template call elements.
 */
final class PartSelectorTemplateCall implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createTemplateControlElement();
   }

   @Override
   public final int getFirstIndex()
   {
      return -1598460857;
   }

   @Override
   public final int getLastIndex()
   {
      return 937629296;
   }
}
