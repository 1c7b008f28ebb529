/*
 * Walks an IntHashMap's bucket table from the highest index down to zero, following each chain. It
 * always keeps the next entry ready, so hasNext is just a null check. The map's modCount is
 * captured at construction; nextEntry and remove throw ConcurrentModificationException if the map
 * was changed by any other path.
 */
package xyz.sellevia.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class HashIterator implements Iterator {
	private HashEntry next;
	private int expectedModCount;
	private int index;
	private HashEntry current;
	private IntHashMap map;
	HashIterator(IntHashMap map) {
		this.map = map;
		this.expectedModCount = map.modCount;
		HashEntry t[] = map.table;
		int i = t.length;
		HashEntry n = null;
		if (map.size != 0) { // advance to first entry
			while (i > 0 && (n = t[--i]) == null);
			}
		this.next = n;
		this.index = i;
	}
	public final boolean hasNext() {
		return (this.next != null);
		}
	final HashEntry nextEntry() {
		if (map.modCount != expectedModCount)
			throw new ConcurrentModificationException();
		HashEntry e;
		if ((e = this.next) == null)
			throw new NoSuchElementException();
		HashEntry n = e.next;
		HashEntry[] t = map.table;
		int i = this.index;
		// Skip empty buckets by stepping the index down; the search resumes from the stored index.
		while (n == null && i > 0)
			n = t[--i];
		this.index = i;
		this.next = n;
		this.current = e;
		return e;
	}
	public final void remove() {
		if (this.current == null)
			throw new IllegalStateException();
		if (map.modCount != expectedModCount)
			throw new ConcurrentModificationException();
		int k = this.current.key;
		// Clearing current makes a second remove without an intervening next throw
		// IllegalStateException.
		this.current = null;
		map.removeEntry(k);
		this.expectedModCount = map.modCount;
	}
	}
