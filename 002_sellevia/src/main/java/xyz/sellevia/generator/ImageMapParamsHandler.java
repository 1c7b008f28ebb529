package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMImageMapArea;

/**
 *  Implements the params property.
 */
final class ImageMapParamsHandler extends PropertyHandler {

  /** Computes value of the property for which the handler is registered. */
  @Override
  public final Object compute(QueryState qsr, Object base) {
    // Base must be a GOMImageMapArea; returns the parameter array as stored, possibly null.
    return ((GOMImageMapArea) base).getAreaValues();
  }
  
} // ImageMapParamsHandler
