/*
 * Supplies the product name from Tools.productName as the property value, ignoring the query state
 * and target.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.Tools;

/**
 * Implements Template.@appName: the name of the product.
 */
final class AppNameHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return Tools.productName();
  }
}
