/*
 * Query property handler: casts the target to DSMType and returns its image provider.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements DSMType.@imageProvider.
 */
final class ImageProviderTypeProperty extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    // Other target types throw ClassCastException.
    return ((DSMType) target).getImageProvider();
  }
}
