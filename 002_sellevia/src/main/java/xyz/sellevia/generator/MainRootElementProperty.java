package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;

/**
 * Implements GOMContext.@mainElement: the root element of the main context, or null when the
 * context has no main context.
 */
final class MainRootElementProperty extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    GOMContext main = ((GOMContext) target).getMainContext();
    return (main != null) ? main.getRootElement() : null;
  }
}
