/*
 * Vertical-spacing template element that exposes a NullScopeHandler as its resolver condition.
 * Attaching an enabled element attaches the base element first and then loads that condition's
 * filters.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.VerticalSpacingElement;

public final class ContainerTemplate extends VerticalSpacingElement implements Resolver {
  private NullScopeHandler condition;

  public ContainerTemplate(AbstractGenerator owner) {
    condition = new NullScopeHandler(owner, this);
  }

  @Override
  public final BaseCondition getCondition() {
    return condition;
  }

  @Override
  public final void attachToTemplate() throws TemplateException {
    if (isDisabled()) return;
    super.attachToTemplate();
    condition.loadFilters();
  }
}
