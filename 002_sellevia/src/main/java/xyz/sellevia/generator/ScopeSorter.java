package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.util.ListSorter;

/**
 * The comparator is held in a field for the duration of one sort call.
 */
final class ScopeSorter extends ListSorter
{
   /**
    * Sorts the list together with the keys computed for its elements.
    */
   final void sort(AbstractSortKey key, List out, Object[] index)
   {
      this.comparator=key;
      
      sortParallel(out,index,key.isUnique());
      
      // Cleared so the key is not kept after the sort.
      this.comparator=null;
   }
   
   
   private AbstractSortKey comparator;
   
   
   @Override
   public final int compare(Object o1, Object o2)
   {
      return comparator.compare(o1,o2);
   }
}
