package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 *  Implements GeneratorIterator.@isLastItem.
 */
final class IteratorIsLastItemHandler extends PropertyHandler {

  /** Computes value of the property for which the handler is registered. */
  @Override
  public final Object compute(QueryState qsr, Object base) {
    // Boxes the result with the shared Boolean constants; with no items this reports true.
    return ((GeneratorIterator) base).isLastItem() ? Boolean.TRUE : Boolean.FALSE;
  }
  
} // IteratorIsLastItemHandler
