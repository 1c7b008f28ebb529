/*
 * Property handler that returns the context element stored on the target stock-section.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class StockSectionContextHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    StockSection state = (StockSection) target;
    return state.contextElement;
  }
}
