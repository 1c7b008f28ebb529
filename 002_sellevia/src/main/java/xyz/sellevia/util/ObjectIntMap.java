package xyz.sellevia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Hash map from object keys to primitive int values, with chained buckets. Absent keys read as -1,
 * so a stored -1 looks the same as no mapping through get or put.
 */
public final class ObjectIntMap
{


/**
 * The table, resized as necessary. Length must always be a power of two.
 */
MapNode[] table;


/**
 * Number of entries across all buckets.
 */
int size;


/**
 * Size at which the next addition doubles the table: capacity times load factor, e.g. 16 * 0.75 =
 * 12.
 */
private int threshold;


private final float loadFactor;


/**
 * Bumped when a key is added, the map is cleared or an iterator removes an entry, but not when a
 * value is replaced. Iterators compare against it.
 */
volatile int modCount;


private volatile Set keySet = null;


private volatile Collection values = null;


/**
 * Rounds the capacity up to a power of two, e.g. 20 gives 32 with threshold 24. A negative
 * capacity falls back to 16, and values above 2^30 are capped at 2^30.
 */
private ObjectIntMap(int initialCapacity, float loadFactor)
  {
  if (initialCapacity < 0)
    initialCapacity = 16;
  if (initialCapacity > 1 << 30)
    initialCapacity = 1 << 30;
  Float.isNaN(0.75f);

  // Find a power of 2 >= initialCapacity.
  int capacity = 1;
  // A requested capacity of 0 leaves a one-slot table.
  while (capacity < initialCapacity)
    capacity <<= 1;

  this.loadFactor = 0.75f;
  this.threshold = (int) (capacity * 0.75f);
  this.table = new MapNode[capacity];
  return;
  }


public ObjectIntMap(int initialCapacity)
  {
  this(initialCapacity, 0.75f);
  return;
  }


public ObjectIntMap()
  {
  loadFactor = 0.75f;
  threshold = 12;
  table = new MapNode[16];
  return;
  }


/**
 * Copy used by clone. It gets a fresh table of the same length with new nodes, so later changes to
 * either map do not reach the other. Keys themselves are shared.
 */
private ObjectIntMap(ObjectIntMap source)
  {
  threshold = source.threshold;
  loadFactor = source.loadFactor;
  table = new MapNode[source.table.length];
  modCount = 0;
  size = 0;

  Iterator it = new NodeIterator(source);
  while (it.hasNext())
    {
    MapNode m = (MapNode) it.next();
    // reinsert skips resizing and modCount, which suits a table of the source's length and
    // threshold, and leaves the copy's modCount at 0.
    reinsert(m.key, m.value);
    }
  }


@Override
public final Object clone()
  {
  return new ObjectIntMap(this);
  }


/**
 * Mixes the bits so the low bits kept by the mask depend on the whole hash code. length must be a
 * power of two for the result to fall in 0..length-1. A null key hashes as 0.
 */
static int hash(Object key, int length)
  {
  int h = key != null ? key.hashCode() : 0;
  h += ~(h << 9);
  h ^= h >>> 14;
  h += h << 4;
  h ^= h >>> 10;
  return h & (length - 1);
  }


/**
 * Returns the number of map entries.
 * Equivalent to <code>Map.size()</code>.
 */
public final int getSize()
  {
  return size;
  }


/**
 * Returns the value mapped to a key.
 * Equivalent to <code>Map.get(Object k)</code>, except
 * returns no boxed integer.
 *
 * @param key the key to look up.
 * @return the value mapped to the key, or -1 if the key is not
 *         mapped in this map.
 */
public final int get(Object key)
  {
  int len = table.length,
      b = hash(key, len);
  MapNode currentEntry;

  // A null key is allowed. It is matched by == in its own branch, since equals cannot be called on
  // it.
  if (key != null)
    {
    for (currentEntry = table[b]; currentEntry != null; currentEntry = currentEntry.next)
      {
      if (key.equals(currentEntry.key))
        return currentEntry.value;
      }
    }
  else
    {
    for (currentEntry = table[b]; currentEntry != null; currentEntry = currentEntry.next)
      {
      if (currentEntry.key == null)
        return currentEntry.value;
      }
    }

  // -1 is also a storable value; containsKey tells the two cases apart.
  return -1;
  }


/**
 * Tests whether the specified object reference is a key in this map.
 * Equivalent to <code>Map.containsKey(Object k)</code>.
 *
 * @param key the possible key.
 * @return <code>true</code> if and only if the specified object
 *         is a key in this map, as determined by the equals
 *         method; <code>false</code> otherwise.
 */
public final boolean containsKey(Object key)
  {
  int len = table.length,
      b = hash(key, len);
  MapNode currentEntry;

  if (key != null)
    {
    for (currentEntry = table[b]; currentEntry != null; currentEntry = currentEntry.next)
      {
      if (key.equals(currentEntry.key))
        return true;
      }
    }
  else
    {
    for (currentEntry = table[b]; currentEntry != null; currentEntry = currentEntry.next)
      {
      if (currentEntry.key == null)
        return true;
      }
    }

  return false;
  }


/**
 * Returns a new list in bucket order, which is not insertion order and changes after a resize.
 */
public final List keys()
  {
  List keys = new ArrayList(this.size);
  MapNode p, e;
  for (MapNode m: table)
    {
    e = m;
    while (e != null)
      {
      p = e;
      e = p.next;
      keys.add(p.key);
      }
    }
  return keys;
  }


/**
 * Maps the specified key to the specified value.
 * Equivalent to <code>Map.put(Object, Object)</code>, except
 * uh, returns an integer, not an object.  And takes an integer, not an object.
 *
 * @param key the key
 * @param value the value
 * @return the previous value of the specified key in this map,
 *         or -1 if it did not have one
 */
public final int put(Object key, int value)
  {
  int len = table.length;
  int b = hash(key, len);
  MapNode currentEntry;

  // Replacing the value of an existing key leaves modCount unchanged, so open iterators stay
  // valid.
  if (key != null)
    {
    for (currentEntry = table[b]; currentEntry != null; currentEntry = currentEntry.next)
      {
      if (key.equals(currentEntry.key))
        {
        int oldValue = currentEntry.value;
        currentEntry.value = value;
        return oldValue;
        }
      }
    }
  else
    {
    for (currentEntry = table[b]; currentEntry != null; currentEntry = currentEntry.next)
      {
      if (currentEntry.key == null)
        {
        int oldValue = currentEntry.value;
        currentEntry.value = value;
        return oldValue;
        }
      }
    }

  // No key match: add new node
  modCount++;
  // b was computed for the current table length. addEntry links the node before any resize.
  addEntry(b, key, value);
  return -1;
  }


/**
 * Puts a key and value without touching the modification count
 * and without resizing the table.
 */
private void reinsert(Object key, int value)
  {
  int len = table.length;
  int b = hash(key, len);
  MapNode currentEntry;

  if (key != null)
    {
    for (currentEntry = table[b]; currentEntry != null; currentEntry = currentEntry.next)
      {
      if (key.equals(currentEntry.key))
        {
        currentEntry.value = value;
        return;
        }
      }
    }
  else
    {
    for (currentEntry = table[b]; currentEntry != null; currentEntry = currentEntry.next)
      {
      if (currentEntry.key == null)
        {
        currentEntry.value = value;
        return;
        }
      }
    }

  // New nodes go at the head of the chain.
  table[b] = new MapNode(key, value, table[b]);
  size++;
  return;
  }


/**
 * Clears the map.
 * Equivalent to <code>Map.clear()</code>.
 */
public final void clear()
  {
  // The table keeps its length, so a map that grew stays at its larger capacity.
  modCount++;
  Object[] tab = table;
  for (int i = tab.length; --i >= 0; )
    tab[i] = null;
  size = 0;
  return;
  }


/**
 * Adds a new entry with the specified key and value to
 * the specified bucket. The size is incremented; if it was already at the
 * threshold, the table is resized to twice its length and all
 * entries are rehashed into the new table.
 *
 * @param b the bucket index in <code>table</code>.
 * @param k the key of the entry.
 * @param v the value of the entry.
 */
private void addEntry(int b, Object k, int v)
  {
  // Linking before the size check lets a resize carry the new node along with the rest.
  table[b] = new MapNode(k, v, table[b]);
  // Compares the size before the increment: with threshold 12, adding the 13th entry doubles the
  // table.
  if (size++ >= threshold)
    {
    MapNode[] oldTable = table,
              newTable;
    int oldCapacity = oldTable.length,
        newCapacity = 2 * oldCapacity;
    MapNode p, next;
    // At 2^30 the table cannot double. Raising the threshold to the maximum stops further resize
    // attempts.
    if (oldCapacity == 1 << 30)
      {
      threshold = Integer.MAX_VALUE;
      return;
      }
    newTable = new MapNode[newCapacity];
outer:
    for (int i = 0; i < oldTable.length; i++)
      {
      if ((p = oldTable[i]) == null)
        continue outer;
      oldTable[i] = null;
      do
        {
        next = p.next;
        // Buckets are recomputed for the new length. Nodes are relinked at the head, which
        // reverses their order within a chain.
        b = hash(p.key, newCapacity);
        p.next = newTable[b];
        newTable[b] = p;
        p = next;
        }
      while (p != null);
      }
    table = newTable;
    // e.g. a table doubled to 32 gets threshold 32 * 0.75 = 24.
    threshold = (int) (newCapacity * loadFactor);
    }
  return;
  }


} // class ObjectIntMap
