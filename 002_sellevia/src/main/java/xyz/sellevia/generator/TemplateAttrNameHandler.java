/*
 * Property handler that returns the target template's name; a target that is not a Template fails
 * the cast.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.template.Template;

final class TemplateAttrNameHandler extends PropertyHandler {
  @Override
  public final Object compute(QueryState query, Object target) {
    return ((Template) target).getName();
  }
}
