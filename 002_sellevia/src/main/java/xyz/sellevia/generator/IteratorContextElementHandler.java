package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 *  Implements GeneratorIterator.@contextElement.
 */
final class IteratorContextElementHandler extends PropertyHandler {

  /** Computes value of the property for which the handler is registered. */
  @Override
  public final Object compute(QueryState qsr, Object base) {
    // Base must be a GeneratorIterator; returns the iterator's own element, which may be null.
    return ((GeneratorIterator) base).getContextElement();
  }
  
} // IteratorContextElementHandler
