/*
 * Handler returning the name of a GOMElement target.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;

/**
 * Implements GOMElement.@name.
 */
final class ElementNameGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    // The target is cast directly, so any other type throws ClassCastException.
    return ((GOMElement) target).getName();
  }
}
