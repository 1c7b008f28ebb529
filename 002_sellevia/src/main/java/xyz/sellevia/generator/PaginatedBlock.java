package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.TextBlockElement;

/**
 * The generator's text block: its content runs through a plain condition that selects the context
 * element and runs the children.
 */
public final class PaginatedBlock extends TextBlockElement implements Resolver {
  private NullScopeHandler condition;

  public PaginatedBlock(AbstractGenerator owner) {
    condition = new NullScopeHandler(owner, this);
  }

  @Override
  public final BaseCondition getCondition() {
    return condition;
  }

  @Override
  public final void attachToTemplate() throws TemplateException {
    // Disabled elements skip both the base step and filter loading.
    if (isDisabled()) return;
    super.attachToTemplate();
    condition.loadFilters();
  }
}
