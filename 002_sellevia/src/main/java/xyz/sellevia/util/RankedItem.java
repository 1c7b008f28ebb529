package xyz.sellevia.util;

/**
 * An item that sorts by its rank (see DescendingRankComparator).
 */
public interface RankedItem {

    int getRank();
}
