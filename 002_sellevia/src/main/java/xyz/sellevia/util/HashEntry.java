/*
 * A chain node for IntHashMap buckets. It holds an int key, its value and the next entry whose key
 * falls in the same bucket.
 */
package xyz.sellevia.util;

public final class HashEntry {

	int key;
	Object value;
	HashEntry next;

	HashEntry(int key, Object value,HashEntry next) {
		this.value = value;
		this.next = next;
		this.key = key;
		}

	public final boolean equals(Object template) {
		if (template instanceof HashEntry) {
			HashEntry entry = (HashEntry)template;
			if (key == entry.key)
				{
				Object v1, v2;
				// Keys must match, and the values must be the same reference or equal; a null
				// value equals only null.
				return (((v1 = value) == (v2 = entry.value))
					 || (v1 != null && v1.equals(v2)));
				}
			}
		return false;
		}
	}
