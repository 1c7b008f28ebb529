/*
 * Walks a List from front to back through the Enumeration interface, stopping at a size fixed when
 * the enumerator is built.
 */
package xyz.sellevia.util;

import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Facade class over a List for providing
 * Enumeration-like access to clients needing or wanting it.
 */
public final class ListEnumerator implements Enumeration 
{
    private List items;
    /**
     * size is taken once in the constructor, so elements added to the list later are not returned.
     */
    private int size, i;

    public ListEnumerator(List items)
    {
        if(items != null)   {
            this.items = items;
            this.size = items.size();
        } else {
            this.size = 0;
        }

        i = 0;
    }

    public ListEnumerator(List items, int maxSize) {
        this.items = items;
        // maxSize caps the walk: a list of 5 with maxSize 3 yields indexes 0 to 2.
        this.size = Math.min(items.size(), maxSize);
        i = 0;
    }

    @Override
    public final boolean hasMoreElements() {
        return i < size ? true : false;
    }

    @Override
    public final Object nextElement() {
        if(i >= size) {
            throw new NoSuchElementException();
        } else {
            return items.get(i++);
        }
    }
}
