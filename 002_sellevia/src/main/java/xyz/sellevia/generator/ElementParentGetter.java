/*
 * Handler returning the parent of a GOMElement target.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;

/**
 * Implements GOMElement.@parent.
 */
final class ElementParentGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target)
    throws DSMException {
    // A DSMException from getParent passes to the caller of compute, and a non-GOMElement target
    // throws ClassCastException.
    return ((GOMElement) target).getParent();
  }
}
