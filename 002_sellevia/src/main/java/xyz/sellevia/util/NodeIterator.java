/*
 * Iterator that returns ObjectIntMap entries as MapNode objects, walking each chain and then
 * moving to lower buckets.
 */
package xyz.sellevia.util;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

final class NodeIterator extends BaseNodeIterator
  {

  NodeIterator(ObjectIntMap map)
    {
    super(map);
    return;
    }


  @Override
  public final Object next()
    {
    if (super.map.modCount != expectedModCount)
      throw new ConcurrentModificationException();

    MapNode e = nextEntry;
    if (e == null)
      throw new NoSuchElementException();

    MapNode n = e.next;
    MapNode t[] = super.map.table;
    int i = index;
    // When a chain ends, lower buckets are scanned until one is non-empty or index 0 is passed,
    // which leaves n null.
    while (n == null && i > 0)
      n = t[--i];

    index = i;
    nextEntry = n;
    // The live node is returned, so changing its value changes the map.
    return lastReturned = e;
    }

  } // class NodeIterator
