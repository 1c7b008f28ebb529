/*
 * Sorts RankedItem objects from highest to lowest getRank(), and equal ranks compare as 0;
 * arguments of any other type throw ClassCastException.
 */
package xyz.sellevia.util;

import java.util.Comparator;

final class DescendingRankComparator implements Comparator
{
    // Implement 'Comparator' members
    //
    public final int compare(Object a, Object b)
    {
        RankedItem item1 = (RankedItem)a,
                   item2 = (RankedItem)b;

        // Compare two items by rank descending
        //
        int val1, val2;

        val1 = item1.getRank();
        val2 = item2.getRank();

        if (val1 > val2) { return -1; }
        if (val2 > val1) { return 1; }

        return 0;
    }
}
