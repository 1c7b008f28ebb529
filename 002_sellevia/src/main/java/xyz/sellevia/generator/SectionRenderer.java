package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.element.Layout;

/**
 * The generator's flex container (a table of cells): its content runs through a plain condition that selects the context
 * element and runs the children.
 */
public final class SectionRenderer extends FlexContainer implements Resolver {
  private NullScopeHandler condition;

  public SectionRenderer(AbstractGenerator owner) {
    condition = new NullScopeHandler(owner, this);
  }

  /**
   * Reused separator layout, read from the container's properties on every call.
   */
  private Layout separator = null;

  /**
   * The separator written between the outputs of the container's elements.
   */
  final Layout getSeparator() {
    if (separator == null)
      separator = new Layout();
    separator.reset(this);
    return separator;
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
