package xyz.sellevia.util;

import java.util.List;

/**
 *  Support class for sorting lists in parallel with an array of
 *  values.
 */
public abstract class ListSorter {
  
  /**
   *  Array of values parallel to the sorted list.
   */
  private Object[] values;
  
  /**
   *  Sorts a list of objects parallely with a second array. The
   *  list and <code>values</code> are permuted correspondingly,
   *  ordered by the values.
   *
   *  @param  list  the <code>java.util.List</code> object to sort
   *  @param  values  array of values which corresponds to list items
   *  @param  removeDuplicates  whether list items with equal values
   *      are removed (only the list shrinks, the array keeps its length)
   */
  public final void sortParallel(List list, Object[] values,
      boolean removeDuplicates) {
    int size = list.size();
    // Lists with 0 or 1 items are returned unchanged.
    if (size <= 1) return;
    
    // Held in a field for compare calls during the sort, so one instance must not sort two lists
    // at once.
    this.values = values;
    
    int[] indexes = new int[size];
    // Both arrays start as the identity order. mergeSort swaps their roles as source and
    // destination at each level.
    int[] work = new int[size];
    
    {
      // initialize both index arrays
      int len = size;
      while (--len >= 0) work[len] = indexes[len] = len;
    }
    
    // after sorting, indexes[i] is the original index of the item
    //   which must be put on position i
    this.mergeSort(work, indexes, 0, size, 0);

    // reorder the items cycle by cycle
    for (int i = size; --i > 0; ) {
      // Each permutation cycle is applied with one saved item. For example, indexes [2,0,1] turn
      // [a,b,c] into [c,a,b].
      int index = indexes[i];
      
      if (index != i) {
        Object value     = list.get(i);
        // Saved because slot i is overwritten first in the cycle.
        Object valueCopy = values[i];
        
        int j = i;
        do {
          list.set(j, list.get(index));
          values[j] = values[index];
          // Marks the slot as placed, so later passes of the outer loop skip it. Position 0 is
          // correct once all others are.
          indexes[j] = j;
          j = index;
        } while ((index = indexes[j]) != i);
        
        // close the cycle with the saved item
        list.set(j, value);
        values[j] = valueCopy;
        indexes[j] = j;
      }
    }
    
    if (removeDuplicates) {
      // iterate from the end to the beginning and remove the later
      //   item of each pair with equal values
      int i = size - 1;
      // After sorting, equal values are adjacent. Scanning backwards keeps the first item of each
      // run. For example, values [1,2,2,3] keep list positions 0, 1 and 3.
      Object last = values[i];
      do {
        Object value = values[--i];
        if (compare(last, value) != 0) {
          last = value;
        }
        else {
          // Only later items shift, and those have already been visited, so index i stays valid.
          list.remove(i + 1);
        }
      } while (i > 0);
    }
    
    // Releases the array so the sorter keeps no reference to it.
    this.values = null;
  }
  
  /**
   *  Compares its two operands for order. Returns a negative integer,
   *  zero, or a positive integer as the first argument is less than,
   *  equal to, or greater than the second.
   */
  public abstract int compare(Object o1, Object o2);
  
  
  /**
   *  Sorts the specified range of indexes into ascending order of
   *  their values (merge sort).
   *
   *  @param  src  the source array of indexes
   *  @param  dest  the destination array of indexes
   *  @param  lo  the index of the first element, inclusive, to be sorted
   *  @param  hi  the index of the last element, exclusive, to be sorted
   *  @param  off  the offset of the range in <code>src</code>
   */
  private void mergeSort(int[] src, int[] dest, int lo, int hi, int off) {
    int length = hi - lo;

    /*
     * Insertion sort on smallest arrays
     */
    if (length < 7) {
      // The strict > never swaps equal values, so the sort is stable.
      for (int i=lo; i < hi; i++)
        for (int j=i; j>lo && compare(values[dest[j-1]], values[dest[j]])>0; j--) {
          int tmp = dest[j];
          dest[j] = dest[j-1]; dest[j-1] = tmp;
        }
      return;
    }

    /*
     * Recursively sort halves of dest into src
     */
    int destLow  = lo;
    int destHigh = hi;
    // The top call passes off as 0, so src and dest ranges coincide.
    lo += off;
    hi += off;
    // The unsigned shift keeps the midpoint correct even if lo + hi overflows.
    int mid = (lo + hi) >>> 1;
    // The halves are sorted into src so they can then be merged into dest.
    mergeSort(dest, src, lo, mid, -off);
    mergeSort(dest, src, mid, hi, -off);

    /*
     * If list is already sorted, just copy from src to dst.  This is an
     * optimization that results in faster sorts for nearly ordered lists.
     */
    if (compare(values[src[mid-1]], values[src[mid]]) <= 0) {
       System.arraycopy(src, lo, dest, destLow, length);
       return;
    }

    /*
     * Merge sorted halves (now in src) into dest
     */
    for(int i = destLow, p = lo, q = mid; i < destHigh; i++) {
      // On ties, <= takes from the left half, which keeps equal values in their original order.
      if (q >= hi || p < mid && compare(values[src[p]], values[src[q]]) <= 0)
        dest[i] = src[p++];
      else
        dest[i] = src[q++];
    }
  }
  
}
