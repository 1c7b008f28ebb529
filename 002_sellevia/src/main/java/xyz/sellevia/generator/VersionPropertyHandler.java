/*
 * Property handler that returns the version reported by the target generator.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class VersionPropertyHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((AbstractGenerator) target).getVersion();
  }
}
