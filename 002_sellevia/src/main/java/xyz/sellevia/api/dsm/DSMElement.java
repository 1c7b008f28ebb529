/*
 * Declares the element contract that TreeElement and ValuelessElement implement: the element's own
 * value, its attributes, its children and its parent chain. Most attribute operations come in two
 * forms, by plain name and by ChildDefinition. TreeElement keys both forms to one map, using
 * getFullName for the definition form. Child and ancestor queries select by GOMElementType, each
 * resolved to its DSMElementType for acceptance.
 */
package xyz.sellevia.api.dsm;

import java.util.Iterator;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.util.EmptyIterator;

public interface DSMElement {

  Class selfClass = DSMElement.class;

  /**
   * One shared iterator that implementations return when there are no children or ancestors.
   */
  Iterator EMPTY_ITERATOR = new EmptyIterator();

  void clear();

  Object getSelf();

  DSM getDocument();

  void setType(DSMElementType type);

  DSMElementType getType();

  String getTypeName();

  String getDisplayName();

  Object getValue() throws DSMException;

  Object[] getValues() throws DSMException;

  Object getRawValue() throws DSMException;

  Object setValue(Object value) throws DSMException;

  DSMAttr getAttribute(String name);

  DSMAttr getAttribute(ChildDefinition attrDef);

  boolean hasAttribute(String name);

  boolean hasAttribute(ChildDefinition attrDef);

  boolean removeAttribute(String name) throws DSMException;

  /**
   * In TreeElement this is the same key-presence test as hasAttribute, so a name stored with a
   * null value counts as set.
   */
  boolean isAttributeSet(String name);

  boolean isAttributeSet(ChildDefinition attrDef);

  boolean matchesAttribute(String name, Object value);

  boolean matchesAttribute(ChildDefinition attrDef, Object value);

  Object getAttributeValue(String name);

  Object getAttributeValue(ChildDefinition attrDef);

  Object[] getAttributeValues(String name);

  Object[] getAttributeValues(ChildDefinition attrDef);

  Object getAttributeRaw(String name);

  Object getAttributeRaw(ChildDefinition attrDef);

  Object setAttribute(String name, Object value);

  Object setAttribute(ChildDefinition attrDef, Object value);

  Iterator getAttributes();

  boolean appendChild(DSMElement child);

  Iterator getAncestors();

  Iterator getChildren() throws DSMException;

  Iterator getChildren(GOMElementType type) throws DSMException;

  Iterator getChildren(GOMElementType[] types) throws DSMException;

  int getChildCount() throws DSMException;

  int countChildren(GOMElementType type) throws DSMException;

  int countChildren(GOMElementType[] types) throws DSMException;

  DSMElement getParent() throws DSMException;

  DSMElement getAncestor(GOMElementType type) throws DSMException;

  DSMElement getAncestor(GOMElementType[] types) throws DSMException;
}
