/*
 * Factory entry whose createElement hands the call to the factory's createFlexContainer, while
 * both index getters return fixed integer constants.
 */
package xyz.sellevia.element;

/**
 * Factory entry for control group elements.
 */
final class PartSelectorControlGroup implements ElementFactoryEntry
{
   @Override
   public final TemplateElement createElement(ElementFactory factory)
   {
      return factory.createFlexContainer();
   }

   @Override
   public final int getFirstIndex()
   {
      return 468468935;
   }

   @Override
   public final int getLastIndex()
   {
      return 1509028670;
   }
}
