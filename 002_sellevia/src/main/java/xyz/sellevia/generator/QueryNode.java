package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.ExpressionElement;

/**
 * The generator's expression element (an action of kind 12): evaluates its expression where it
 * stands, for the expression's effects; it writes no output itself.
 */
public final class QueryNode extends ExpressionElement implements Resolver, NodeFilter {
  private WrapperNode wrapper;
  private AbstractGenerator owner;

  /**
   * The compiled expression, or null when the element has none.
   */
  private FlexQuery query = null;

  public QueryNode(AbstractGenerator owner) {
    this.owner = owner;
    wrapper = new WrapperNode(owner, this);
  }

  @Override
  public final BaseCondition getCondition() {
    return wrapper;
  }

  @Override
  public final void attachToTemplate() throws TemplateException {
    if (isDisabled()) return;
    super.attachToTemplate();
    wrapper.loadFilters();
    query = getExpression().resolveQueryChecked(owner.getQueryContext(), getContext());
  }

  @Override
  public final boolean accepts(GeneratorContext context) throws GeneratorException {
    if (query != null)
      context.evaluateObject(query);
    return false;
  }

  @Override
  public final boolean accepts(GeneratorContext context, boolean onFinish) throws GeneratorException {
    return accepts(context);
  }

  @Override
  public final int countMatches(GeneratorContext context) throws GeneratorException {
    accepts(context);
    return 0;
  }
}
