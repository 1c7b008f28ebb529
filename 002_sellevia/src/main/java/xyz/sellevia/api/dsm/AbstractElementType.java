/*
 * Fixes the simple parts of an element type. Display name, label and caption all return
 * getElementName, and the withPath flag has no effect. The type is neither valued nor a container
 * and has no enumerations, attribute definitions or child definitions. getElementName and
 * acceptsElement are left to subclasses, and isRepeatable may be overridden.
 */
package xyz.sellevia.api.dsm;

import xyz.sellevia.api.generator.GOMElementType;

public abstract class AbstractElementType
    extends DSMInfoBase
    implements DSMElementType {

  public final String getDisplayName() {
    return getElementName();
  }

  public final String getLabel(boolean withPath) {
    return getElementName();
  }

  public final String getCaption() {
    return getElementName();
  }

  public final boolean isValued() {
    return false;
  }

  public final boolean isContainer() {
    return false;
  }

  public boolean isRepeatable() {
    return false;
  }


  public final EnumerationItem[] getEnumerations() {
    return null;
  }

  public final AttributeDefinition[] getAttributeDefinitions() {
    return null;
  }

  public final ChildDefinition[] getChildDefinitions() {
    return null;
  }

  /**
   * Null until setGomType is called; getGomType returns whatever was last stored.
   */
  private GOMElementType gomType = null;

  public final void setGomType(GOMElementType type) {
    gomType = type;
  }

  public final GOMElementType getGomType() {
    return gomType;
  }
}
