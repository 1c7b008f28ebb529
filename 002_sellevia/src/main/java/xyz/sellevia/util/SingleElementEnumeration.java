package xyz.sellevia.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 *  The enumeration over a single element.
 */
public final class SingleElementEnumeration implements Enumeration {
  
  private Object element;
  /**
   * Stays true until nextElement has returned the element once.
   */
  private boolean pending;

  /**
   *  Constructs a <code>SingleElementEnumeration</code> instance which
   *  enumerates over a single element.
   *
   *  @param  element  the element to enumerate
   */
  public SingleElementEnumeration(Object element) {
    // A null element is still enumerated once.
    this.element = element; pending = true;
  }
  
  //----------------------------------------------------------------

  /**
   *  Sets the object to return as the only element of enumeration,
   *  and resets the enumeration status.
   *
   *  @param  element  the only element of enumeration until
   *      the next call to this method
   */
  public final void setElement(Object element) {
    this.element = element;
    // Resetting the flag lets one instance be reused for another element.
    pending = true;
  }
  
  //----------------------------------------------------------------
  // implementation of Enumeration interface

  public final boolean hasMoreElements() {
    return pending;
  }

  public final Object nextElement() {
    // A second call throws, as Enumeration requires.
    if (!pending) throw new NoSuchElementException();
    pending = false;
    return element;
  }

}
