package xyz.sellevia.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the first count elements of an array (all of them by default); a null array
 * enumerates nothing.
 */
public final class ArrayEnumeration implements Enumeration {
    private final Object[] items;
    private final int count;
    private int index = 0;

    public ArrayEnumeration(Object[] items) {
        this(items, items != null ? items.length : 0);
    }

    public ArrayEnumeration(Object[] items, int count) {
        this.items = items;
        this.count = count;
    }

    public final boolean hasMoreElements() {
        return index < count;
    }

    public final Object nextElement() {
        if (index >= count)
            throw new NoSuchElementException();
        return items[index++];
    }
}
