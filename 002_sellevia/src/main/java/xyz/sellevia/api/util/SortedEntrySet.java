/*
 * Wraps the entry set of an OrderedProperties so that iterating it follows
 * DocumentSink.compareKeys order on the entry keys, letting code that walks the entries see keys
 * sorted. All other operations delegate straight to the backing set.
 */
package xyz.sellevia.api.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Bejegyzés-halmazt burkol; a bejárás a kulcsok szerint rendezve történik.
 */
final class SortedEntrySet implements Comparator, Set
{
	private Set backing;

	SortedEntrySet( Set backing ) {
		this.backing = backing;
	}

	public final int size() {
		return backing.size();
	}

	public final boolean isEmpty() {
		return backing.isEmpty();
	}

	public final boolean contains( Object elem ) {
		return backing.contains( elem );
	}

	public final Object[] toArray() {
		return backing.toArray();
	}

	public final Object[] toArray( Object[] elems ) {
		return backing.toArray( elems );
	}

	public final void clear() {
		backing.clear();
	}

	public final boolean remove( Object elem ) {
		return backing.remove( elem );
	}

	public final boolean addAll( Collection other ) {
		return backing.addAll( other );
	}

	public final boolean containsAll( Collection other ) {
		return backing.containsAll( other );
	}

	public final boolean removeAll( Collection other ) {
		return backing.removeAll( other );
	}

	public final boolean retainAll( Collection other ) {
		return backing.retainAll( other );
	}

	public final Iterator iterator() {
		// Iterates over a sorted snapshot copy, so removals through this iterator do not reach the
		// backing set, and later changes to the backing set are not seen.
		Vector vector = new Vector( backing );
		Collections.sort( vector, this );
		return vector.iterator();
	}

	public final boolean add( Object mapElem ) {
		return backing.add( (Map.Entry) mapElem );
	}

	/**
	 * Both keys are cast to String, so every entry needs a String key, or a ClassCastException is
	 * thrown.
	 */
	public final int compare( Object left, Object right )
	{
		return DocumentSink.compareKeys(
				(String) ((Map.Entry) left ).getKey(),
				(String) ((Map.Entry) right).getKey() );
	}
}
