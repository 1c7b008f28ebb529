/*
 * Property handler that returns the target stock-section's recursion depth as an Integer from
 * MathUtil.toInteger.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

final class RecursionDepthHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    StockSection state = (StockSection) target;
    return MathUtil.toInteger(state.recursionDepth);
  }
}
