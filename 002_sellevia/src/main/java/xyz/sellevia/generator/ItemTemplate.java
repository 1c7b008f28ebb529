/*
 * Call-stock-section template whose condition is a TextCondition driven by a SectionSelector built
 * from this element's selector.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.CallStockSection;

public final class ItemTemplate extends CallStockSection implements Resolver {
  private TextCondition impl;

  public ItemTemplate(AbstractGenerator owner) {
    impl = new TextCondition(owner, this, new SectionSelector(getSelector(), owner));
  }

  @Override
  public final BaseCondition getCondition() {
    return impl;
  }

  @Override
  public final void attachToTemplate() throws TemplateException {
    if (isDisabled()) return;
    super.attachToTemplate();
    impl.loadFilters();
  }

  /**
   * Casts the condition's strategy back to the SectionSelector passed in the constructor, to read
   * its cached current stock-section.
   */
  final StockSection getCurrentState() {
    return ((SectionSelector) impl.strategy).current;
  }
}
