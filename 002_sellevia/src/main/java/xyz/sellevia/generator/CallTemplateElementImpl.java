package xyz.sellevia.generator;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.CallTemplateElement;

/**
 * The generator's template call: the condition runs the called template through a template
 * invoker and falls back to the alternative text.
 */
public final class CallTemplateElementImpl extends CallTemplateElement implements Resolver {
  private TextCondition impl;

  public CallTemplateElementImpl(AbstractGenerator owner) {
    impl = new TextCondition(owner, this, new TemplateInvoker(getControl(), owner));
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
}
