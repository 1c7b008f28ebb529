package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMIterator;

/**
 * Implements GOMContext.@parentIterator: the iterator enclosing the current one, or null when there
 * is none.
 */
final class ParentIteratorProperty extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    GOMIterator iterator = ((GOMContext) target).getIterator();
    return (iterator != null) ? iterator.getParentIterator() : null;
  }
}
