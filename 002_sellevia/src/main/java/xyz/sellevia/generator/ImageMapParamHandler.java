package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMImageMapArea;

/**
 *  Implements the param property.
 */
final class ImageMapParamHandler extends PropertyHandler {

  /** Computes value of the property for which the handler is registered. */
  @Override
  public final Object compute(QueryState qsr, Object base) {
    // Yields the first parameter only. A null or empty parameter array gives null rather than an
    // error.
    Object[] params = ((GOMImageMapArea) base).getAreaValues();
    return params != null && params.length > 0
        ? params[0] : null;
  }
  
} // ImageMapParamHandler
