/*
 * A Collection view of an IntHashMap's values. size, contains and clear delegate to the map, and
 * iteration uses ValueIterator.
 */
package xyz.sellevia.util;

import java.util.AbstractCollection;
import java.util.Iterator;

final class Values extends AbstractCollection {
	private IntHashMap map;
	Values(IntHashMap map) {
		super();
		this.map = map;
		}
	public final Iterator iterator() {
		return new ValueIterator(this.map);
		}
	public final int size() {
		return map.size;
		}
	public final boolean contains(Object value) {
		return map.containsValue(value);
		}
	public final void clear() {
		this.map.clear();
		}
	}
