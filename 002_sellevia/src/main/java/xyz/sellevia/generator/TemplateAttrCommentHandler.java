/*
 * Property handler that returns the target template's description, through the same getter the
 * description handler uses.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.template.Template;

final class TemplateAttrCommentHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((Template) target).getDescription();
  }
}
