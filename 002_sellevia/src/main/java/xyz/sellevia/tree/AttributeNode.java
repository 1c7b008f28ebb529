/*
 * Represents one attribute of an element as a leaf in the type tree, tied to the TypeTreeNode of
 * the element that owns it. It takes its context from that element node and answers tree lookups
 * by the identity of both the owning element and the attribute. Its label and its focused tooltip
 * are built from the attribute definition.
 */
package xyz.sellevia.tree;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;

/**
 * Specifies a leaf node that represents an attribute.
 */
public final class AttributeNode extends BaseTypeNode {

  private TypeTreeNode  elementNode;
  private AttributeDef  attribute;

  //------------------------------------------------------------------------
  // Construction

  AttributeNode(TypeTreeNode elementNode, AttributeDef attribute) {
    super(elementNode.context);
    this.elementNode = elementNode;
    this.attribute = attribute;
  }


  //------------------------------------------------------------------------
  // Overridables

  @Override
  final String kindName() {
    return "Attribute Info";
  }

  /**
   * Matches only when both the element and the attribute are the very same instances, compared
   * with ==. An equal but distinct AttributeDef therefore does not match.
   */
  @Override
  final boolean matches(Element2 elem, AttributeDef attr) {
    return (elementNode.getElementInfo() == elem  &&  attribute == attr);
  }

  /**
   * Returns a string representation of the tree object.
   */
  @Override
  public final String toString() {
    return attribute.getDisplayName();
  }


  /**
   * Returns formatted information about the object instance.
   */
  @Override
  public final String getToolTip(Object value, boolean hasFocus) {
    // Without focus there is no tooltip. With focus the text reads, for example, "size: T[]" for a
    // multi-valued attribute whose type name is T.
    if (!hasFocus)
      return null;

    StringBuffer buf = new StringBuffer();

    // append attribute name
    buf.append(attribute.getDisplayName());
    
    // valueType indexes SchemaTypes.TYPE_NAMES directly, so it must lie within that array's range.
    int valueType = attribute.getValueType();
    buf.append(": ").append(SchemaTypes.TYPE_NAMES[valueType]);
    if (attribute.isMultiValued())
      buf.append("[]");
    
    // for value type 11, append the attribute's references
    if (valueType == 11  &&
        attribute.hasReferences())
      attribute.appendReferences(buf);
      
    return buf.toString();
  }


  //------------------------------------------------------------------------
  // Properties

  final AttributeDef getAttribute() {
    return attribute;
  }

  final TypeTreeNode getElementNode() {
    return elementNode;
  }


  @Override
  final Element2 getElement() {
    return this.elementNode.getElementInfo();
  }
}
