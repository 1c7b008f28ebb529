/*
 * Yields only the source elements that accept lets through: hasNext reads ahead until one passes
 * and buffers it, and next hands out that buffered element.
 */
package xyz.sellevia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Passes on only the elements of another iterator that accept(Object) lets through.
 */
public abstract class FilterIterator implements Iterator {

    private final Iterator source;
    private Object next;
    private boolean ready = false;

    protected FilterIterator(Iterator source) {
        this.source = source;
    }

    public abstract boolean accept(Object object);

    public final boolean hasNext() {
        // Stops once an element is buffered, so repeated hasNext calls consume no further source
        // elements.
        while (!ready && source.hasNext()) {
            Object o = source.next();
            if (accept(o)) {
                next = o;
                ready = true;
            }
        }
        return ready;
    }

    public final Object next() {
        if (!hasNext())
            throw new NoSuchElementException();
        // Clearing the flag makes the following hasNext fetch a fresh element.
        ready = false;
        Object o = next;
        next = null;
        return o;
    }
}
