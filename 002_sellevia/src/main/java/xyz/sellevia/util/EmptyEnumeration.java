/*
 * An Enumeration with no elements, whose nextElement returns null instead of throwing.
 */
package xyz.sellevia.util;

import java.util.Enumeration;

public final class EmptyEnumeration implements Enumeration
{
  // Implement Enumeration members
  //
  public final boolean hasMoreElements() { return false; }
  public final Object  nextElement()     { return null;  }
}
