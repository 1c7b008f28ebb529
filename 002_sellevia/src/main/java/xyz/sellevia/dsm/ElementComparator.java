package xyz.sellevia.dsm;

import java.util.Comparator;

final class ElementComparator
    implements Comparator
{
    /**
     * Orders primary elements first, then by display name ignoring case.
     */
    public final int compare(Object elem1Obj, Object elem2Obj)
    {
        Element2 elem1 = (Element2)elem1Obj;
        Element2 elem2 = (Element2)elem2Obj;

        // identical
        if (elem1 == elem2)
        {
            return 0;
        }
        // primary elements come first
        if (elem1.isPrimary() && !elem2.isPrimary())
        {
            return -1;
        }
        else if (elem2.isPrimary() && !elem1.isPrimary())
        {
            return 1;
        }
        // then sort alphabetically by display name, ignoring case
        return elem1.toString().compareToIgnoreCase(elem2.toString());
    }
}
