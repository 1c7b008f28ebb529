/*
 * Property handler 'execSecNone': gives TRUE when the target section block's execCount is zero,
 * otherwise FALSE.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * PropertyHandler 'execSecNone'
 */
final class ExecSecNonePropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return (((SectionBlock) target).execCount == 0) ? Boolean.TRUE : Boolean.FALSE;
  }
}
