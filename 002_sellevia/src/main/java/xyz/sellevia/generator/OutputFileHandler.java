package xyz.sellevia.generator;

import java.io.File;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMOutputInfo.@file: the output file path with '/' as separator.
 */
final class OutputFileHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((AbstractGenerator) target)
      .getOutputFile().replace(File.separatorChar, '/');
  }
}
