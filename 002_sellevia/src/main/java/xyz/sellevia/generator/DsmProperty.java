/*
 * Handler returning the DSM of a TemplateParamContext target.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.template.TemplateParamContext;

/**
 * Implements TemplateParamContext.@dsm.
 */
final class DsmProperty extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    // The target is cast to TemplateParamContext, so a target of another type throws
    // ClassCastException.
    return ((TemplateParamContext) target).getDsm();
  }
}
