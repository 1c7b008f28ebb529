package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMOutputInfo.@type: the name of the output type code.
 */
final class TypeNameHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return AbstractGenerator.OUTPUT_TYPE_NAMES[((AbstractGenerator) target).getOutputType()];
  }
}
