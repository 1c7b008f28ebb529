/*
 * Property handler 'contextElement': casts the untyped target to a section block and returns the
 * context element it holds.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * PropertyHandler 'contextElement'
 */
final class ContextElementPropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((SectionBlock) target).context;
  }
}
