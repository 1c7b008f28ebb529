package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 *  Implements GeneratorIterator.@nextItem.
 */
final class IteratorNextItemHandler extends PropertyHandler {

  /** Computes value of the property for which the handler is registered. */
  @Override
  public final Object compute(QueryState qsr, Object base) {
    // Null on the last item, or when there are no items.
    return ((GeneratorIterator) base).getNextItem();
  }
  
} // IteratorNextItemHandler
