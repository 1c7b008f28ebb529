package xyz.sellevia.anysource;

import xyz.sellevia.api.dsm.AbstractDSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.dsm.TreeElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.util.ObjectPool;

/**
 * implements internal representation of a document
 */
public final class AnyDsm extends AbstractDSM {
  AnyDsmType type;
  private AnyDsmRoot root;

  // used to pool elements and reuse them in this document
  // as element's clear() method is called, the element
  // instance is pushed here for reuse
  //
  ObjectPool cache = new ObjectPool();

  public AnyDsm(AnyDsmType type) {
    this.type = type;
    // The root takes the type's base element type, so the type's initialize must have run first or
    // this is null.
    this.root = new AnyDsmRoot(this, type.elementType);
  }


  // DSM API ..........................................................

  @Override
  public final DSMType getType() {return type;}
  @Override
  public final DSMElement getRoot() {return root;}

  @Override
  public final TreeElement createElement(GOMElementType elementType) {
    // A pooled element comes back as clear() left it, and the requested element type is not
    // applied: every AnyElement reports the one custom type.
    AnyElement e = (AnyElement)cache.pop();
    if (e != null) {
      return e;
    } else {
      return new AnyElement(this);
    }
  }

  @Override
  public final DSMElement select(Object object, GOMElementType[] type) {
    // An object that is already a DSM element is used as is; anything else yields null.
    return object instanceof DSMElement ? (DSMElement)object : null;
  }

}
