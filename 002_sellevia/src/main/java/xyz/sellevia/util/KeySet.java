/*
 * A Set view of an IntHashMap's HashEntry nodes, returned by its entrySet method. Iteration, size
 * and clear go straight to the map. contains and remove accept only a HashEntry. They search the
 * bucket its key hashes to, and match on both key and value.
 */
package xyz.sellevia.util;

import java.util.AbstractSet;
import java.util.Iterator;

final class KeySet extends AbstractSet {
	private IntHashMap map;
	KeySet(IntHashMap map) {
		super();
		this.map = map;
		}
	public final Iterator iterator() {
		return map.entryIterator();
		}
	public final boolean contains(Object template) {
		if (!(template instanceof HashEntry))
			return false;
		HashEntry compare = (HashEntry)template;
        HashEntry entry = null;
        int index = IntHashMap.indexFor(compare.key, map.table.length);
        for (HashEntry e = map.table[index]; e != null; e = e.next)
			if (e.key == compare.key)
					{ entry = e; break; }
        return (entry != null && entry.equals(compare));
		}
	public final boolean remove(Object template) {
		if (!(template instanceof HashEntry))
			return false;
		HashEntry compare = (HashEntry)template;
		int index = IntHashMap.indexFor(compare.key, map.table.length);
		HashEntry predecessor, prev;
        // predecessor trails prev by one node; the two are the same only at the bucket head.
        for (prev = predecessor = map.table[index]; prev != null; predecessor = prev, prev = prev.next)
			if (prev.key == compare.key && prev.equals(compare))
		        {
		        // Bumping modCount makes iterators that are already open fail fast.
		        map.modCount++;
				map.size--;
				if (predecessor == prev)
					map.table[index] = prev.next;
				else
					predecessor.next = prev.next;
				return true;
				}
		return false;
		}
	public final int size() {
		return map.size;
		}
	public final void clear() {
		map.clear();
		}
	}
