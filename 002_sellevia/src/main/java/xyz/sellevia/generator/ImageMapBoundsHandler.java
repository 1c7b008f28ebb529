package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMImageMapArea;

/**
 *  Implements the bounds property.
 */
final class ImageMapBoundsHandler extends PropertyHandler {

  /** Computes value of the property for which the handler is registered. */
  @Override
  public final Object compute(QueryState qsr, Object base) {
    // Base must be a GOMImageMapArea; the result is null when the area has no context.
    return ((GOMImageMapArea) base).getArea();
  }
  
} // ImageMapBoundsHandler
