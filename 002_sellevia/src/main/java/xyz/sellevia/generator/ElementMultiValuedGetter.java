/*
 * Handler reporting whether a GenElement target holds multiple values.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMElement.@multiValued.
 */
final class ElementMultiValuedGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    // The result is one of the Boolean constants, and the target must be a GenElement, not just
    // any GOMElement.
    return ((GenElement) target).isMultiValued() ? Boolean.TRUE : Boolean.FALSE;
  }
}
