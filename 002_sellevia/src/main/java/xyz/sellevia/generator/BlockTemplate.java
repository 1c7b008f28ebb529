/*
 * Makes a stock-section template node act as a resolver and node filter. A wrapper node supplies
 * its condition and name, and a section selector decides which stock-section is invoked. Attaching
 * loads the wrapper's filters and prepares the selector. The three filter methods all delegate to
 * the selector.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;


/**
 * Template node that selects and invokes a stock-section
 * through a section selector.
 *
 */
public final class BlockTemplate extends xyz.sellevia.element.StockSection implements Resolver, NodeFilter {
  private WrapperNode wrapper;
  private SectionSelector selector;

  public BlockTemplate(AbstractGenerator owner) {
    wrapper = new WrapperNode(owner, this);
    selector = new SectionSelector(getSelector(), owner);
  }

  @Override
  public final BaseCondition getCondition() {
    return wrapper;
  }

  @Override
  public final String getName() {
    return wrapper.getName();
  }

  @Override
  public final void attachToTemplate() throws TemplateException {
    if (isDisabled()) return;
    // Nodes without an effective element type are not attached, so neither the filters nor the
    // selector get prepared.
    if (!hasEffectiveElementType()) return;
    super.attachToTemplate();
    wrapper.loadFilters();
    selector.prepare();
    // prepare must run before this check because isDeferred reads the mode that prepare sets.
    if (selector.isDeferred()) {
      wrapper.expanded = true;
    }
  }

  final StockSection getCurrentStockSection() {
    return selector.current;
  }

  @Override
  public final boolean accepts(GeneratorContext context) throws GeneratorException {
    return selector.accepts(context);
  }

  @Override
  public final boolean accepts(GeneratorContext context, boolean conFilter) throws GeneratorException {
    return selector.accepts(context, conFilter);
  }

  @Override
  public final int countMatches(GeneratorContext context) throws GeneratorException {
    return selector.countMatches(context);
  }
}
