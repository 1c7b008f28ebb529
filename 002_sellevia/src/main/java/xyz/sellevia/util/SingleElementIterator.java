package xyz.sellevia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 *  The iterator over a single element.
 */
public final class SingleElementIterator implements Iterator {
  
  private Object element;
  /**
   * Stays true until next has returned the element once.
   */
  private boolean pending;

  /**
   *  Constructs a <code>SingleElementIterator</code> instance which
   *  enumerates over a single element.
   *
   *  @param  element  the element to enumerate
   */
  public SingleElementIterator(Object element) {
    // A null element is still returned once.
    this.element = element; pending = true;
  }
  
  //----------------------------------------------------------------

  /**
   *  Sets the object to return as the only element of iteration,
   *  and resets the iterator status.
   *
   *  @param  element  the only element of iteration until
   *      the next call to this method
   */
  public final void setElement(Object element) {
    this.element = element;
    // Resetting the flag lets one instance be reused for another element.
    pending = true;
  }
  
  //----------------------------------------------------------------
  // implementation of Iterator interface

  public final boolean hasNext() {
    return pending;
  }
  
  public final Object next() {
    // A second call throws, as Iterator requires.
    if (!pending) throw new NoSuchElementException();
    pending = false;
    return element;
  }

  public final void remove() {
    // not implemented
  }

}
