package xyz.sellevia.d.assistant;

import java.util.List;

import xyz.sellevia.expr.PropertyInfo;
import xyz.sellevia.expr.TypeUtil;

/**
 * Tree node of a Generator Object Model property in the Expression Assistant.
 */
final class ObjectModelNode extends AssistantNode {

  private PropertyInfo property;

  ObjectModelNode(ReferenceTreePanel assistant, PropertyInfo property)
  {
    super(assistant, property.getName());
    // Kind 4 makes NodeRenderer cast this node to ObjectModelNode.
    kind = 4;
    this.property = property;
    loaded = true;
  }

  final String getTypeName()
  {
    return TypeUtil.shortTypeName(property.getType());
  }

  /**
   * A property that does not apply to the assistant's context classes is shown grayed.
   */
  final boolean isDisabled()
  {
    return !property.acceptsArgs(assistant.classes);
  }

  @Override
  final boolean hasSource()
  {
    return true;
  }

  @Override
  final void collectSourceNames(List names)
  {
    names.add(property.getName());
  }
}
