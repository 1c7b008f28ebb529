/*
 * Property handler 'outputSecNone': gives TRUE when the target section block's outputCount is
 * zero, otherwise FALSE.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * PropertyHandler 'outputSecNone'
 */
final class OutputSecNonePropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return (((SectionBlock) target).outputCount == 0) ? Boolean.TRUE : Boolean.FALSE;
  }
}
