/*
 * Query property handler over an AbstractGenerator target.
 */
package xyz.sellevia.generator;

import java.io.File;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMOutputInfo.@dir: the output directory with '/' as separator.
 */
final class OutputDirectoryHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    // Where the separator is '\', C:\out\docs becomes C:/out/docs; with '/' the path comes back
    // unchanged.
    return ((AbstractGenerator) target)
      .getOutputDirectory().replace(File.separatorChar, '/');
  }
}
