package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 *  Implements GeneratorIterator.@prevItem.
 */
final class IteratorPrevItemHandler extends PropertyHandler {

  /** Computes value of the property for which the handler is registered. */
  @Override
  public final Object compute(QueryState qsr, Object base) {
    // Null on the first item or before the iteration starts.
    return ((GeneratorIterator) base).getPreviousItem();
  }
  
} // IteratorPrevItemHandler
