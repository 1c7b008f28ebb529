package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.HorizontalRule;

/**
 * The generator's horizontal rule: its content runs through a plain condition that selects the context
 * element and runs the children.
 */
public final class WrappedField extends HorizontalRule implements Resolver {
  private NullScopeHandler condition;

  public WrappedField(AbstractGenerator owner) {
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
