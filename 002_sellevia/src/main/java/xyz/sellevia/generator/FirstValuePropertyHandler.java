package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Returns the first parameter value, or null when there is none.
 */
final class FirstValuePropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    StockSection state = (StockSection) target;
    Object[] params = state.params;
    // params must not be null; an empty array yields null instead of failing.
    return (params.length > 0) ? params[0] : null;
  }
}
