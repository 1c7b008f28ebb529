package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 *  Implements GeneratorIterator.@element.
 */
final class IteratorElementHandler extends PropertyHandler {

  /** Computes value of the property for which the handler is registered. */
  @Override
  public final Object compute(QueryState qsr, Object base) {
    // Calls the overridable getElement(), so subclass overrides apply.
    return ((GeneratorIterator) base).getElement();
  }
  
} // IteratorElementHandler
