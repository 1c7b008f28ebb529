/*
 * Supplies the product author from Tools.productAuthor as the property value, ignoring the query
 * state and target.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.Tools;

/**
 * Implements Template.@appAuthor: the author of the product.
 */
final class AppAuthorHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return Tools.productAuthor();
  }
}
