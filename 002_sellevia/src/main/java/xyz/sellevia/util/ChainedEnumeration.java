package xyz.sellevia.util;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** Class ChainedEnumeration represents a sequence of enumerations and other objects
 *  by merging them together into continuous enumeration. This class makes it possible
 *  to traverse enumerations and iterators together with single elements.
 */
public final class ChainedEnumeration implements Enumeration
{
    /**
     * Null items are skipped, so null is never produced as an element.
     */
    private Object[] items; // child's Enumeration, Iterator or single element
    private int count;
    private int index = 0;
    /**
     * Reused for every single element so none needs its own wrapper; only one source is current at
     * a time.
     */
    private SingleElementEnumeration objectEnum = null;
    private Enumeration current = null;

    /** Construct new chained enumeration from array of elemnts where each element can be either simple
     *  value or enumeration or iterator
     */
    public ChainedEnumeration(Object[] items)
    {
        // A null array yields an empty enumeration.
        if (items == null) {
            this.count = 0;

        } else {
            this.items = items;
            this.count = items.length;
        }
    }

    // Advance to next non-empty enumeration, return false if there is none
    //
    private boolean advance()
    {
        Object item;

        // Sources are consumed once and index never resets, so the chain can be traversed only
        // once. Empty enumerations and iterators are passed over.
        if (index < count) do {
            // Retrieve next item
            //
            item = items[index++];

            // An object that is both Enumeration and Iterator is treated as an Enumeration.
            if (item instanceof Enumeration) {

                Enumeration enu = (Enumeration)item;

                if (enu.hasMoreElements()) {

                    current = enu;
                    return true;
                }

            } else if (item instanceof Iterator) {

                Iterator iter = (Iterator)item;

                if (iter.hasNext()) {

                    current  = new IteratorEnumeration(iter);
                    return true;
                }
            } else if (item != null) {

                if (objectEnum == null) {
                    objectEnum = new SingleElementEnumeration(item);
                } else {
                    objectEnum.setElement(item);
                }
                current = objectEnum;
                return true;
            }
        } while (index < count);

        return false;
    }

    // Implement Enumeration methods
    //
    public final boolean hasMoreElements()
    {
        if (current != null) {
            if (current.hasMoreElements()) return true;
            current = null;
        }
        return advance();
    }

    public final Object nextElement()
    {
        if (current != null) {
            // Catching the exhausted case lets nextElement advance without a prior hasMoreElements
            // call.
            try {
                return current.nextElement();
            } catch (NoSuchElementException nse) {
                current = null;
            }
        }
        if (!advance()) throw new NoSuchElementException();
        return current.nextElement();
    }
}
