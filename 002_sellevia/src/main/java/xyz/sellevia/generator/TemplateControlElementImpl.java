/*
 * Runs a template control section through two parts: a WrapperNode condition that the generator
 * uses to select the element, and a TemplateInvoker built from the section's output control.
 * attachToTemplate loads the wrapper's filters before preparing the invoker, and each NodeFilter
 * call forwards to the invoker unchanged.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.TemplateControlElement;

/**
 * The generator's template control section: runs the template its output control names through a
 * template invoker.
 */
public final class TemplateControlElementImpl extends TemplateControlElement implements Resolver, NodeFilter {
  private WrapperNode wrapper;
  private TemplateInvoker invoker;

  public TemplateControlElementImpl(AbstractGenerator owner) {
    wrapper = new WrapperNode(owner, this);
    invoker = new TemplateInvoker(getControl(), owner);
  }

  @Override
  public final BaseCondition getCondition() {
    return wrapper;
  }

  @Override
  public final void attachToTemplate() throws TemplateException {
    // A disabled section returns at once, leaving the filters unloaded and the invoker unprepared.
    if (isDisabled()) return;
    super.attachToTemplate();
    wrapper.loadFilters();
    invoker.prepare();
    // A deferred call marks the condition, as a stock-section call does.
    if (invoker.isDeferred())
      wrapper.expanded = true;
  }

  @Override
  public final boolean accepts(GeneratorContext context) throws GeneratorException {
    // True means the invoker produced output for this context.
    return invoker.accepts(context);
  }

  @Override
  public final boolean accepts(GeneratorContext context, boolean onFinish) throws GeneratorException {
    return invoker.accepts(context, onFinish);
  }

  @Override
  public final int countMatches(GeneratorContext context) throws GeneratorException {
    return invoker.countMatches(context);
  }
}
