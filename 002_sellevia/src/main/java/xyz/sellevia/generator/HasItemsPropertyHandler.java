/*
 * Property handler that reports TRUE when the generator's render context holds a non-null,
 * non-empty limitValues collection. A null collection gives FALSE rather than failing.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Returns whether the generator's context has any limit values.
 */
final class HasItemsPropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    AbstractGenerator owner = (AbstractGenerator) target;
    return (owner.renderContext.limitValues != null
        && owner.renderContext.limitValues.size() > 0) ? Boolean.TRUE : Boolean.FALSE;
  }
}
