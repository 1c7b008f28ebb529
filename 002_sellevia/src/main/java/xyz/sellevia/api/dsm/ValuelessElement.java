/*
 * Gives a base for elements that belong to a document and carry a type, but have no value,
 * attributes or children. Reads answer null, false, zero or the empty iterator, and appendChild
 * refuses every child. setValue and removeAttribute throw DSMException, with a message naming the
 * type's display name, or StringUtil.EMPTY when no type is set.
 */
package xyz.sellevia.api.dsm;

import java.util.Iterator;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.util.StringUtil;

public abstract class ValuelessElement
    implements DSMElement {

  /**
   * Supplied by the constructor and dropped by clear, after which getDocument returns null.
   */
  private DSM document;

  private String name = null;

  /**
   * Null until setType is called; while it is null, getTypeName gives StringUtil.EMPTY.
   */
  protected DSMElementType elementType = null;

  /**
   * Stores the document as given; the element type stays null until setType.
   */
  public ValuelessElement(DSM document) {
    this.document = document;
  }

  /**
   * Drops the document, name and type references, so afterwards the element reports no document
   * and an empty type name. It can be given a type again through setType.
   */
  public void clear() {
    document = null;
    name = null;
    elementType = null;
  }

  public final DSM getDocument() {
    return document;
  }

  public final String getTypeName() {
    if (elementType != null)
      return elementType.getElementName();

    return StringUtil.EMPTY;
  }

  /**
   * Same as the type name, so it is empty when no type is set.
   */
  public final String getDisplayName() {
    return getTypeName();
  }

  /**
   * Not final, so a subclass may override how the type is assigned.
   */
  public void setType(DSMElementType type) {
    elementType = type;
  }

  public final DSMElementType getType() {
    return elementType;
  }

  public final Object getValue() {
    return null;
  }

  public final Object[] getValues() {
    return null;
  }

  public final Object getRawValue() {
    return null;
  }

  /**
   * Rejects every value, including null. The type's display name, or StringUtil.EMPTY, goes to
   * StringUtil.format to build the message.
   */
  public final Object setValue(Object value)
      throws DSMException {
    throw new DSMException(
      StringUtil.format("The element of '%1%' type cannot have a value.",
        elementType != null ? elementType.getDisplayName() : StringUtil.EMPTY));
  }

  /**
   * Always null. Every attribute method below is built on one of the two getAttribute methods, so
   * all of them yield null or false.
   */
  public final DSMAttr getAttribute(String name) {
    return null;
  }

  public final DSMAttr getAttribute(ChildDefinition attrDef) {
    return null;
  }

  public final boolean hasAttribute(String name) {
    return false;
  }

  public final boolean hasAttribute(ChildDefinition attrDef) {
    return false;
  }

  /**
   * Throws for every name, present or not, whereas hasAttribute simply answers false. Both the
   * attribute name and the type's display name go into the message.
   */
  public final boolean removeAttribute(String name)
      throws DSMException {
    throw new DSMException(
      StringUtil.format("Cannot remove attribute '%1%'.\n" +
        "Removing of attributes is not supported for '%2%' element type!",
        name, elementType != null ? elementType.getDisplayName() : StringUtil.EMPTY));
  }

  public final Iterator getAttributes() {
    return DSMAttr.EMPTY_ITERATOR;
  }

  public final boolean isAttributeSet(String name) {
    DSMAttr attribute = getAttribute(name);

    if (attribute != null && attribute.hasValue())
      return true;

    return false;
  }

  /**
   * Always false, because getAttribute never returns a view here.
   */
  public final boolean isAttributeSet(ChildDefinition attrDef) {
    DSMAttr attribute = getAttribute(attrDef);

    if (attribute != null && attribute.hasValue())
      return true;

    return false;
  }

  public final boolean matchesAttribute(String name, Object value) {
    DSMAttr attribute = getAttribute(name);

    if (attribute != null && attribute.matchesValue(value))
      return true;

    return false;
  }

  public final boolean matchesAttribute(ChildDefinition attrDef, Object value) {
    DSMAttr attribute = getAttribute(attrDef);

    if (attribute != null && attribute.matchesValue(value))
      return true;

    return false;
  }

  public final Object getAttributeValue(String name) {
    DSMAttr attribute = getAttribute(name);

    if (attribute != null)
      return attribute.getValue();

    return null;
  }

  public final Object getAttributeValue(ChildDefinition attrDef) {
    DSMAttr attribute = getAttribute(attrDef);

    if (attribute != null)
      return attribute.getValue();

    return null;
  }

  public final Object[] getAttributeValues(String name) {
    DSMAttr attribute = getAttribute(name);

    if (attribute != null)
      return attribute.getValues();

    return null;
  }

  public final Object[] getAttributeValues(ChildDefinition attrDef) {
    DSMAttr attribute = getAttribute(attrDef);

    if (attribute != null)
      return attribute.getValues();

    return null;
  }

  public final Object getAttributeRaw(String name) {
    DSMAttr attribute = getAttribute(name);

    if (attribute != null)
      return attribute.getRawValue();

    return null;
  }

  public final Object getAttributeRaw(ChildDefinition attrDef) {
    DSMAttr attribute = getAttribute(attrDef);

    if (attribute != null)
      return attribute.getRawValue();

    return null;
  }

  /**
   * Stores nothing and returns null, because getAttribute never returns a view.
   */
  public final Object setAttribute(String name, Object value) {
    DSMAttr attribute = getAttribute(name);

    if (attribute != null)
      return attribute.setValue(value);

    return null;
  }

  /**
   * Discards the value as the name-based form does, and no array wrapping takes place for
   * array-valued definitions.
   */
  public final Object setAttribute(ChildDefinition attrDef, Object value) {
    DSMAttr attribute = getAttribute(attrDef);

    if (attribute != null)
      return attribute.setValue(value);

    return null;
  }

  /**
   * Refuses every child, so the element never gains children and getChildCount stays 0.
   */
  public final boolean appendChild(DSMElement child) {
    return false;
  }

  public final Iterator getAncestors() {
    return DSMElement.EMPTY_ITERATOR;
  }

  public final Iterator getChildren() {
    return DSMElement.EMPTY_ITERATOR;
  }

  public final Iterator getChildren(GOMElementType type) {
    return DSMElement.EMPTY_ITERATOR;
  }

  public final Iterator getChildren(GOMElementType[] types) {
    return DSMElement.EMPTY_ITERATOR;
  }

  /**
   * Zero in every case, matching the empty iterators returned by getChildren.
   */
  public final int getChildCount() {
    return 0;
  }

  public final int countChildren(GOMElementType type) {
    return 0;
  }

  public final int countChildren(GOMElementType[] types) {
    return 0;
  }

  /**
   * Always null, so the element counts as a root and getAncestor finds nothing above it.
   */
  public final DSMElement getParent() {
    return null;
  }

  public final DSMElement getAncestor(GOMElementType type) {
    return null;
  }

  public final DSMElement getAncestor(GOMElementType[] types) {
    return null;
  }
}
