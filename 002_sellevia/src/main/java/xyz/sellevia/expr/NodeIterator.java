/*
 * Flattens one level only: a list nested inside a list is returned as a single element. Order
 * follows the HashMap's value iteration, and remove is not overridden.
 */
package xyz.sellevia.expr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import xyz.sellevia.util.SingleElementIterator;

/**
 * Iterates over the values of a map; values that are lists
 * are expanded into their elements, other values are returned
 * through a <tt>SingleElementIterator</tt>.
 */
/* package-visible only */
final class NodeIterator
        implements
        Iterator {

    private Iterator valueIterator;

    private Iterator currentIterator = null;

    private SingleElementIterator pendingValues = null;

    NodeIterator(HashMap nodeValues) {
        valueIterator = nodeValues.values().iterator();
    }

    public final boolean hasNext() {
        // Loops so that empty lists are skipped instead of ending the iteration early.
        while (currentIterator == null
                || !currentIterator.hasNext()) {

            if (!valueIterator.hasNext()) {
                return false;
            }

            Object nextValue = valueIterator.next();
            if (nextValue instanceof List) {
                currentIterator = ((List)nextValue).iterator();
            }
            else {
                // One wrapper is reused for every non-list value; this works because it is only
                // replaced after it has been exhausted.
                if (pendingValues == null) {
                    pendingValues = new SingleElementIterator(nextValue);
                }
                else {
                    pendingValues.setElement(nextValue);
                }
                currentIterator = pendingValues;
            }
        }

        return true;
    }

    public final Object next() {
        // Calls hasNext to advance to the next non-empty source before reading.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return currentIterator.next();
    }
}
