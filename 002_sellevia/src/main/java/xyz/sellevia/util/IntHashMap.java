package xyz.sellevia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * An integer-keyed hash map
 */
public final class IntHashMap {

	/**
	 * The table length is always a power of two (16, then doubled), which indexFor's mask relies
	 * on.
	 */
	HashEntry table[];
	int size;
	private int threshold;
	private final float loadFactor;
	/**
	 * Bumped only when keys are added or removed, or on clear; replacing a value does not bump it.
	 * Iterators check it to fail fast.
	 */
	volatile int modCount;
	private volatile Set keySetView;
	private volatile Set entrySet = null;
	private volatile Collection values = null;

	public IntHashMap() {
		this.loadFactor = 0.75f;
		// 16 * 0.75 = 12.
		this.threshold = 12; // initial capacity * load factor
		this.table = new HashEntry[16];
		}

	/**
	 * Creates a new map exactly identical to the passed one.
	 */
	private IntHashMap(IntHashMap template) {
		this.loadFactor = template.loadFactor;
		this.threshold = template.threshold;
		this.table = new HashEntry[template.table.length];
		this.modCount = this.size = 0;
		// Add each key/value pair to this map.
		for (Iterator it = template.entryIterator(); it.hasNext(); )
			{
			HashEntry entry = (HashEntry)it.next();
			insertNew(entry.key, entry.value);
			}
		}

	public final Object clone() {
		return new IntHashMap(this);
		}

    /**
     * Mixes the bits so keys that differ only in their high bits still spread out, then masks to
     * the low bits. With length 16 the result is h & 15.
     */
    static int indexFor(int h, int length) {
        h += ~(h << 9);
        h ^=  (h >>> 14);
        h +=  (h << 4);
        h ^=  (h >>> 10);
        return h & (length - 1);
    	}

	public final int size() {
		return this.size;
		}

	public final boolean isEmpty() {
		return (this.size == 0);
		}

	/**
	 * Accesses a value
	 * @return the value object, or NULL if not found
	 */
	public final Object get(int key) {
		int index = indexFor(key, this.table.length);
        for (HashEntry e = this.table[index]; e != null; e = e.next)
			if (e.key == key)
				return e.value;
		return null;
		}

	/**
	 * Accesses an object as a string
	 * @return the specified value object's string representation
	 * 	or an empty string if not found
	 */
	public final String getString(int key) {
		Object value;
		return ((value = get(key)) != null) ? value.toString() : StringUtil.EMPTY;
		}

	/**
	 * Accesses an object as an integer
	 * @return integer representing the specified value or zero if not found
	 */
	public final int getInt(int key) {
		Object value;
		return ((value = get(key)) instanceof Number) ? ((Number)value).intValue() : 0;
		}

	/**
	 * Accesses an object as a boolean
	 * @return boolean representing the specified value or 'false' if not found
	 */
	public final boolean getBoolean(int key) {
		Object value;
		return ((value = get(key)) instanceof Boolean) ? ((Boolean)value).booleanValue() : false;
		}

	/**
	 * Determines whether the map contains a specific key.
	 * @return TRUE if the key is found; FALSE otherwise
	 */
	public final boolean containsKey(int key)
		{
		int index = indexFor(key, this.table.length);
        for (HashEntry e = this.table[index]; e != null; e = e.next)
			if (e.key == key)
				return true;
		return false;
		}

	/**
	 * @return an array of ints listing all keys in this collection
	 */
	public final int[] keys() {
		// Keys come out in bucket order, neither sorted nor in insertion order.
		int iout = 0;
		int[] keys = new int[size];
        HashEntry tab[] = this.table;
        for (int i = 0; i < tab.length; i++)
	        {
            for (HashEntry entry = tab[i]; entry != null; entry = entry.next)
	        	keys[iout++] = entry.key;
	        }
		return keys;
		}

	/**
	 * Inserts an object into the map.
	 * @return the object previously mapped to the key or NULL if empty
	 */
	public final Object put(int key, Object value) {
		int index = indexFor(key, this.table.length);
        for (HashEntry entry = this.table[index]; entry != null; entry = entry.next)
			if (entry.key == key)
	            {
				Object ret = entry.value;
				entry.value = value;
				return ret;
				}
		// Reached only for a new key, because replacing a value returns above without counting a
		// modification.
		this.modCount++;
        this.table[index] = new HashEntry(key, value, this.table[index]);
        // The test uses the size before the increment. With 16 buckets, the 13th new key grows the
        // table to 32 with threshold 24.
        if (this.size++ >= this.threshold)
			// Resize: double the table and recompute every entry's bucket
			{
        	int oldCapacity = this.table.length;
            int newCapacity = oldCapacity << 1;
	        // At 2^30 buckets the table stops growing, and later inserts just lengthen the chains.
	        if (oldCapacity == 1 << 30)
		        {
		        this.threshold = Integer.MAX_VALUE;
		        return null;
        	    }
            HashEntry[] newTable = new HashEntry[newCapacity];
      	    final int newLength = newTable.length;
	        for (int j = 0; j < this.table.length; j++)
	            {
            	HashEntry e;
	            if ((e = this.table[j]) != null)
	                {
	                this.table[j] = null;
	                HashEntry next;
					do
	                    {
            	        next = e.next;
	                    // Each entry is relinked into its new bucket, which reverses the order
	                    // within chains.
	                    index = indexFor(e.key, newLength);
	                    e.next = newTable[index];
	                    newTable[index] = e;
	                    }
	                while ((e = next) != null);
	                }
		        }
			this.table = newTable;
			this.threshold = (int)(newCapacity * this.loadFactor);
			}
		return null;
		}

	/**
	 * Inserts an object into the map, or does nothing if this value is NULL.
	 * @return the object previously mapped to the key or NULL if none exists
	 */
	public final Object putIfNonNull(int key, Object value)
		{
		// A null value is skipped and returns null, the same result as a key with no previous
		// mapping.
		return (value != null) ? put (key, value) : null;
		}

	/**
	 * Inserts an object into the map.
	 */
	public final void putInt(int key, int value)
		{
		put(key, MathUtil.toInteger(value));
		}

	/**
	 * Inserts an object into the map.
	 */
	public final void putBoolean(int key, boolean value)
		{
		put(key, value ? Boolean.TRUE : Boolean.FALSE);
		}

	/**
	 * Inserts a NULL into the map.
	 */
	public final void putNull(int key)
		{
        // After this, get returns null just as it does for an absent key; only containsKey tells
        // the two apart.
        put(key, null);
		}

	/**
	 * Inserts an object into the map without resizing or counting a modification.
	 */
	private void insertNew(int key, Object value)
		{
		int index = indexFor(key, this.table.length);
        for (HashEntry entry = this.table[index]; entry != null; entry = entry.next)
			if (entry.key == key)
	            {
				entry.value = value;
				return;
				}
        this.table[index] = new HashEntry(key, value, this.table[index]);
		this.size++;
		}

	/**
	 * Removes the specified object from the map.
	 */
	public final Object remove(int key)
		{
		HashEntry entry;
		return ((entry = removeEntry(key)) != null) ? entry.value : null;
		}

	/**
	 * Returns the removed entry, or null when the key is absent, since prev is null once the loop
	 * ends.
	 */
	final HashEntry removeEntry(int key)
		{
		int index = indexFor(key, this.table.length);
		HashEntry predecessor, prev;
        for (prev = predecessor = this.table[index]; prev != null; predecessor = prev, prev = prev.next)
			if (prev.key == key)
		        {
		        this.modCount++;
				this.size--;
				if (predecessor == prev)
					this.table[index] = prev.next;
				else
					predecessor.next = prev.next;
				return prev;
				}
		return prev;
		}

	/**
	 * Clears the map and overwrites all items with nulls.
	 */
	public final void clear()
		{
		// Keeps the current capacity.
		this.modCount++;
		HashEntry tab[] = this.table;
		for (int i = tab.length; --i >= 0; )
			tab[i] = null;
		this.size = 0;
		}

	/**
	 * Determines whether the map contains a specific value.
	 * @return TRUE if the value is registered; otherwise FALSE
	 */
	public final boolean containsValue(Object value)
		{
        HashEntry tab[] = this.table;
        for (int i = 0 ; i < tab.length ; i++)
            for (HashEntry e = tab[i] ; e != null ; e = e.next)
                if (value == null ? e.value == null : value.equals(e.value))
                    return true;
        return false;
		}

	/**
	 * Yields the HashEntry objects themselves, not the int keys.
	 */
	final Iterator entryIterator()
		{
		return new KeyIterator(this);
		}

	public final Collection values()
		{
		Collection valuesView;
		// Created once and cached. It is a live view of this map.
		return ((valuesView = this.values) != null)
			? valuesView
			: (values = new Values(this));
		}

	/**
	 * Despite the field name, this is the KeySet view, and its elements are HashEntry objects.
	 */
	public final Set entrySet() {
		Set keySetView;
		return ((keySetView = this.keySetView) != null)
			? keySetView
			: (this.keySetView = new KeySet(this));
		}
	}
