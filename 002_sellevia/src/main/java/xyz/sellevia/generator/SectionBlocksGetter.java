/*
 * Query property handler: casts the target to GOMContext and returns its section blocks as the
 * context gives them.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;

/**
 * Implements GOMContext.@sectionBlocks.
 */
final class SectionBlocksGetter extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    // Other target types throw ClassCastException.
    return ((GOMContext) target).getSectionBlocks();
  }
}
