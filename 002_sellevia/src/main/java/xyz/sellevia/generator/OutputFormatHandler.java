package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMOutputInfo.@format: the output format of the generator.
 */
final class OutputFormatHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((AbstractGenerator) target).getOutputFormat();
  }
}
