package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMOutputInfo.@fileName: the name of the output file.
 */
final class FileNameHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((AbstractGenerator) target).getFileName();
  }
}
