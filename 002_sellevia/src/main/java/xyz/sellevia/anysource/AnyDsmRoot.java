/*
 * Root element of the "any" document: it keeps the element type passed by AnyDsm and returns
 * itself as its self object.
 */
package xyz.sellevia.anysource;

import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.ValuelessElement;

/**
 * implementation of the root element
 */
public final class AnyDsmRoot extends ValuelessElement {
  public AnyDsmRoot(AnyDsm document, DSMElementType type) {
    super(document);
    this.elementType = type;
  }


  // DSMElement API ...................................................

  @Override
  public final Object getSelf() {
    return this;
  }

  /**
   * Left empty, so clearing the root neither resets it nor pushes it into the reuse pool.
   */
  @Override
  public final void clear() {
    // skip
  }

  @Override
  public final void setType(DSMElementType type) {
    // skip
  }
}
