/*
 * Property handler giving a generator's associated-files directory with '/' as the separator.
 */
package xyz.sellevia.generator;

import java.io.File;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Returns the associated files directory with '/' as separator.
 */
final class AssociatedDirPropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    // Only the platform separator is replaced, so on '/' platforms the path comes back unchanged.
    return ((AbstractGenerator) target)
      .getAssociatedFilesDirectory().replace(File.separatorChar, '/');
  }
}
