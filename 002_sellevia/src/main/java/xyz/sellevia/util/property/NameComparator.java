package xyz.sellevia.util.property;

import java.util.Comparator;

/**
 * Comparator for sorting Options by their names.
 */
final class NameComparator implements Comparator
{
    @Override
    public final int compare(Object left, Object right)
    {
        Option a = (Option)left;
        Option b = (Option)right;
        
        // Case-sensitive String order. A null name throws NullPointerException.
        return a.name.compareTo(b.name);
    }
}
