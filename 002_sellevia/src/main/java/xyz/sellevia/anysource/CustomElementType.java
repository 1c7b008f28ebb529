/*
 * Only element type the "any" source lists: named "#CUSTOM", repeatable, and accepting any
 * TreeElement, which includes AnyElement.
 */
package xyz.sellevia.anysource;

import xyz.sellevia.api.dsm.AbstractElementType;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.TreeElement;

/**
 * describes "any" Data Source Item
 */
public final class CustomElementType extends AbstractElementType {

  // DSMElementType API ...............................................

  @Override
  public final String getElementName() {return "#CUSTOM";}
  @Override
  public final int getLevel() {return 13;}
  @Override
  public final boolean isRepeatable() {return true;}
  @Override
  public final boolean acceptsElement(DSMElement element) {
    // Any other DSMElement is rejected, and so is null, since instanceof is false for null.
    return element instanceof TreeElement;
  }

}
