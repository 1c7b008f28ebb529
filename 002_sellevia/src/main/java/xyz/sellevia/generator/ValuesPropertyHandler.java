/*
 * Property handler that returns the target stock-section's whole parameter array, not just its
 * first value.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ValuesPropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    StockSection state = (StockSection) target;
    return state.params;
  }
}
