/*
 * An iterator with no elements: hasNext is always false and next always throws
 * NoSuchElementException.
 */
package xyz.sellevia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing.
 */
public final class EmptyIterator implements Iterator {

    public final boolean hasNext() {
        return false;
    }

    public final Object next() {
        throw new NoSuchElementException();
    }
}
