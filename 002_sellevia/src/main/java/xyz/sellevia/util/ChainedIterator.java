package xyz.sellevia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Class ChainedIterator represents a sequence of containers and other objects by merging them
 *  together into continuous fragment of iteration. This class makes it possible
 *  to traverse collections together with single element.
 */
public final class ChainedIterator implements Iterator
{
    /**
     * Null sources are skipped, so null is never returned as an element.
     */
    private Object[] sources; // container's Iterable, Iterator or single element
    private int count;
    private int index = 0;
    private SingleElementIterator objectIter = null;
    private Iterator current = null;

    /** Construct new chained iterator from two iterators
     */
    public ChainedIterator(Iterator iter1, Iterator iter2)
    {
        // Either iterator may be null; it is then skipped.
        this.sources = new Object[] { iter1, iter2 };
        this.count = sources.length;
    }

    // Advance to next non-empty iterator, return false if there is none
    //
    private boolean advance()
    {
        Object item;

        if (index < count) do {
            // Retrieve next item
            //
            item = sources[index++];

            // Checked before Iterator, so an object that is both is treated as an Iterable.
            if (item instanceof Iterable<?>) {

                // A fresh iterator is requested only when this source is reached, not at
                // construction.
                Iterator iter = ((Iterable<?>)item).iterator();

                if (iter.hasNext()) {

                    current = iter;
                    return true;
                }

            } else if (item instanceof Iterator) {

                Iterator iter = (Iterator)item;

                if (iter.hasNext()) {

                    current  = iter;
                    return true;
                }
            } else if (item != null) {

                // Reused for every single element; only one source is current at a time.
                if (objectIter == null) {
                    objectIter = new SingleElementIterator(item);
                } else {
                    objectIter.setElement(item);
                }
                current = objectIter;
                return true;
            }
        } while (index < count);

        return false;
    }

    // Implement Iterator methods
    //
    public final boolean hasNext()
    {
        // Sources are consumed once and index never resets, so the chain can be traversed only
        // once.
        if (current != null) {
            if (current.hasNext()) return true;
            current = null;
        }
        return advance();
    }

    public final Object next()
    {
        if (current != null) {
            // Catching the exhausted case lets next advance without a prior hasNext call.
            try {
                return current.next();
            } catch (NoSuchElementException nse) {
                current = null;
            }
        }
        if (!advance()) throw new NoSuchElementException();
        return current.next();
    }
}
