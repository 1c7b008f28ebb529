/*
 * Query property handler that returns its target object itself, without any cast, so every target
 * type is accepted.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMContext.@thisContext: the context itself.
 */
final class ThisContextGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return target;
  }
}
