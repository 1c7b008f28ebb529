/*
 * Property handler that reports TRUE only when the target generator's mode field equals 1; any
 * other mode, 0 included, gives FALSE.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Returns whether the generator's flag is set to 1.
 */
final class FlagPropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    AbstractGenerator owner = (AbstractGenerator) target;
    return (owner.mode == 1) ? Boolean.TRUE : Boolean.FALSE;
  }
}
