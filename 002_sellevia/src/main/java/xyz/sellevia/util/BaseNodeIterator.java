/*
 * Iterates over the entries of an ObjectIntMap's bucket chains, scanning the table from its last
 * bucket down to index 0. The constructor finds the first non-empty bucket. A subclass next()
 * advances nextEntry and index, and remove() unlinks lastReturned. Both methods compare the map's
 * modCount with the snapshot taken here.
 */
package xyz.sellevia.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;

abstract class BaseNodeIterator implements Iterator
  {

  MapNode nextEntry;


  int expectedModCount;


  int index;


  MapNode lastReturned;


  final ObjectIntMap map;


  BaseNodeIterator(ObjectIntMap map)
    {
    this.map = map;
    expectedModCount = map.modCount;
    MapNode[] tab = map.table;
    int l = tab.length;
    MapNode next = null;
    // With size 0 the scan is skipped, so nextEntry stays null and hasNext() is false at once.
    if (map.size != 0)
    outer: for (; l > 0; )
      {
      if ((next = tab[--l]) != null)
        break outer;
      }
    nextEntry = next;
    index = l;
    return;
    }


  @Override
  public final boolean hasNext()
    {
    return nextEntry != null;
    }


  @Override
  public final void remove()
    {
    if (lastReturned == null)
      throw new IllegalStateException();
    if (map.modCount != expectedModCount)
      throw new ConcurrentModificationException();

    Object k = lastReturned.key;
    MapNode n;
    int b;

    // Clearing lastReturned allows one remove() per next(); a second call throws
    // IllegalStateException.
    lastReturned = null;
    // n trails p along the chain, so a match at the head (n == p) replaces the bucket slot, and
    // any other match is unlinked through its predecessor.
    b = ObjectIntMap.hash(k, map.table.length);

    n = map.table[b];

    MapNode p = n, next;
    if (k != null)
      {
      while (p != null)
        {
        next = p.next;
        if (k.equals(p.key))
          break;
        n = p;
        p = next;
        }
      }
    else
      {
      while (p != null)
        {
        next = p.next;
        if (p.key == null)
          break;
        n = p;
        p = next;
        }
      }
    if (p != null)
      {
      map.modCount++;
      map.size--;
      if (n == p)
        map.table[b] = p.next;
      else
        n.next = p.next;
      }

    // Resyncing stops this iterator's own removal from failing its next modCount check.
    expectedModCount = map.modCount;
    return;
    }

  } // class BaseNodeIterator
