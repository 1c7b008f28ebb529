/*
 * Answers a property query by treating the target as a GOMElement and returning its values for the
 * query's current context.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GeneratorException;

/**
 * Implements GOMElement.@values, computed in the context of the query.
 */
final class ElementValuesGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target)
    throws DSMException, GeneratorException {
    // Both casts throw ClassCastException when the target or the current context is of another
    // type.
    return ((GOMElement) target).getValues((GOMContext) query.currentContext());
  }
}
