/*
 * Generic tree element of the "any" document, obtained through AnyDsm.createElement; it has no
 * display name and reports the custom type held by its document's type.
 */
package xyz.sellevia.anysource;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.TreeElement;

/**
 * describes generic element that can hold element's self
 * of various types
 */

public final class AnyElement extends TreeElement {
  private AnyDsm dsm;

  public AnyElement(AnyDsm dsm) {
    this.dsm = dsm;
  }


  // DSMElement API ............................................................

  @Override
  public final void clear() {
    super.clear();
    // Returns this instance to the document's pool, so a later createElement call can hand it out
    // again.
    dsm.cache.push(this);
  }

  @Override
  public final DSM getDocument() {return dsm;}

  @Override
  public final DSMElementType getType() {
    return dsm.type.customType;
  }

  @Override
  public final String getDisplayName() {return null;}
}
