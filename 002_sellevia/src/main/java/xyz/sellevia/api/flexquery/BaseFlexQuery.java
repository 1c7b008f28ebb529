/*
 * Default FlexQuery base: no location or template, Object type, not constant, resolves to itself
 * and prepares nothing, so subclasses need to supply only evaluate.
 */
package xyz.sellevia.api.flexquery;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.renderer.ComponentUtil;

public abstract class BaseFlexQuery  implements FlexQuery {

  @Override
  public final ComponentUtil getLocation() {
    return null;
  }

  @Override
  public TemplateNode getTemplate() {
    return null;
  }

  @Override
  public Class getType() {
    return ValueTypes.OBJECT;
  }

  @Override
  public boolean isConstant(QueryState state) {
    return false;
  }

  /**
   * Final, so resolving a subclass always hands back that same instance, never a replacement
   * query.
   */
  @Override
  public final FlexQuery resolve(QueryState state, GOMElementType type) {
    return this;
   }

  @Override
  public final void prepare(TemplateTraversal traversal) { }

}
