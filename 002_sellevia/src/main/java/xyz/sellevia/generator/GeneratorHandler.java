/*
 * Answers a property query by casting the target to AbstractGenerator and returning its
 * getGenerator() result unchanged.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Implements GOMOutputInfo.@generator.
 */
final class GeneratorHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((AbstractGenerator) target).getGenerator();
  }
}
