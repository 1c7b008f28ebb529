/*
 * Frame-element template whose condition is an ItemCondition that loads its filters on attach, and
 * whose node-filter methods reject everything.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.FrameElement;

public final class EmptyTemplate extends FrameElement implements Resolver, NodeFilter {
  private ItemCondition model;

  public EmptyTemplate(AbstractGenerator owner) {
    model = new ItemCondition(owner, this);
  }

  @Override
  public final BaseCondition getCondition() {
    return model;
  }

  @Override
  public final void attachToTemplate() throws TemplateException {
    // Disabled elements skip both base attachment and filter loading.
    if (isDisabled()) return;
    super.attachToTemplate();
    model.loadFilters();
  }

  // interface NodeFilter

  @Override
  public final boolean accepts(GeneratorContext query) {
    // Never accepts a context, whatever the query or flag, and countMatches below always reports
    // zero.
    return false;
  }

  @Override
  public final boolean accepts(GeneratorContext query, boolean conFilter) {
    return false;
  }

  @Override
  public final int countMatches(GeneratorContext query) {
    return 0;
  }
}
