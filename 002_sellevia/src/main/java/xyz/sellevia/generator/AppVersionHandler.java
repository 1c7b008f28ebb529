/*
 * Supplies the product version from Tools.productVersion as the property value, ignoring the query
 * state and target.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.Tools;

/**
 * Implements Template.@appVersion: the version of the product.
 */
final class AppVersionHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return Tools.productVersion();
  }
}
