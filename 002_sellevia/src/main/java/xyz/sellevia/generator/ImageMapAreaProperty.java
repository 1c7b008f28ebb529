/*
 * Query property handler: casts the target to GOMContext and returns its image map area.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;

/**
 * Implements GOMContext.@imageMapArea.
 */
final class ImageMapAreaProperty extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    // Other target types throw ClassCastException.
    return ((GOMContext) target).getImageMapArea();
  }
}
