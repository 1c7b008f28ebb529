/*
 * Ties an area section to the generator: its condition is a WrapperNode made with this object, and
 * the accepts and countMatches methods hand the section's area, cast to ChildRange, to the
 * generator state to run or count its content. The wrapper's filters are loaded only after the
 * superclass attach.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.AreaElement;

/**
 * The generator's area section: its condition switches to a render node of the section's kind,
 * which runs the nodes of the section's area.
 */
public final class AreaElementImpl extends AreaElement implements Resolver, NodeFilter {
  private WrapperNode wrapper;

  public AreaElementImpl(AbstractGenerator owner) {
    super(owner);
    wrapper = new WrapperNode(owner, this);
  }

  @Override
  public final BaseCondition getCondition() {
    return wrapper;
  }

  @Override
  public final void attachToTemplate() throws TemplateException {
    // A disabled section returns at once, so it is not attached and its wrapper loads no filters.
    if (isDisabled()) return;
    super.attachToTemplate();
    wrapper.loadFilters();
  }

  @Override
  public final boolean accepts(GeneratorContext context) throws GeneratorException {
    return context.state.executeContent((ChildRange)getArea());
  }

  @Override
  public final boolean accepts(GeneratorContext context, boolean onFinish) throws GeneratorException {
    return context.state.executeContentRetry((ChildRange)getArea(), onFinish);
  }

  @Override
  public final int countMatches(GeneratorContext context) throws GeneratorException {
    return context.state.countContent((ChildRange)getArea());
  }
}
