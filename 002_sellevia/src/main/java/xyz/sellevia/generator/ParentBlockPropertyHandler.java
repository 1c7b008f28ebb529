/*
 * Property handler 'parentBlock': returns the target section block's parent, which is null when
 * acquired without one.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * PropertyHandler 'parentBlock'
 */
final class ParentBlockPropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((SectionBlock) target).parent;
  }
}
