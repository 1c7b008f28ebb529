/*
 * Yields each entry's value, in bucket order.
 */
package xyz.sellevia.util;

final class ValueIterator extends HashIterator {
	ValueIterator(IntHashMap map) {
		super(map);
		}
	public final Object next() {
		return nextEntry().value;
		}
	}
