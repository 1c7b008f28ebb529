/*
 * Yields the HashEntry objects themselves, in bucket order.
 */
package xyz.sellevia.util;

final class KeyIterator extends HashIterator {
	KeyIterator(IntHashMap map) {
		super(map);
		}
	public final Object next() {
		return nextEntry();
		}
	}
