/*
 * Property handler 'outputSecCount': returns the target section block's output-section count as an
 * Integer from MathUtil.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

/**
 * PropertyHandler 'outputSecCount'
 */
final class OutputSecCountPropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return MathUtil.toInteger(((SectionBlock) target).outputCount);
  }
}
