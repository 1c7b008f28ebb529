/*
 * Adapts an Iterator to the Enumeration interface by forwarding each call to it.
 */
package xyz.sellevia.util;

import java.util.Enumeration;
import java.util.Iterator;

public final class IteratorEnumeration implements Enumeration
  {


  private Iterator iterator;


  public IteratorEnumeration(Iterator iterator)
    {
    // A null argument is replaced by a new EmptyIterator and is never stored.
    this.iterator = iterator != null ? iterator : new EmptyIterator();
    return;
    }


  @Override
  public final boolean hasMoreElements()
    {
    return iterator.hasNext();
    }


  @Override
  public final Object nextElement()
    {
    return iterator.next();
    }


  } // class IteratorEnumeration
