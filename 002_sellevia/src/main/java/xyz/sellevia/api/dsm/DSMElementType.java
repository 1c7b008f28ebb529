/*
 * Declares an element type: how it is named and labelled, which values, attributes and children it
 * allows, whether it accepts a given element, and its linked GOMElementType.
 */
package xyz.sellevia.api.dsm;

import xyz.sellevia.api.generator.GOMElementType;

public interface DSMElementType extends DSMInfo {

  String getElementName();

  String getDisplayName();

  String getLabel(boolean withPath);

  String getCaption();

  boolean isValued();

  boolean isContainer();

  boolean isRepeatable();

  EnumerationItem[] getEnumerations();

  AttributeDefinition[] getAttributeDefinitions();

  ChildDefinition[] getChildDefinitions();

  boolean acceptsElement(DSMElement element);

  void setGomType(GOMElementType type);

  GOMElementType getGomType();
}
