package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMElement.@exceedsDemoLimits: whether a demo limit of the document has registered the
 * element beyond its limit.
 */
final class ExceedsDemoLimitsGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((GenElement) target).isCached() ? Boolean.TRUE : Boolean.FALSE;
  }
}
