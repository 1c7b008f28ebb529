package xyz.sellevia.generator;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A run of neighbouring elements with the same grouping key (ForEachElement's grouping): the
 * iteration reports the first element, and the group functions see all of them.
 */
final class ElementGroup
{
    /**
     * The first element of the group; it stands for the group in the iteration.
     */
    final GenElement first;

    private final List members;

    private ElementGroup(List members)
    {
        this.members = members;
        this.first = (GenElement)members.get(0);
    }

    /**
     * Makes a group of the given elements; the list must not be empty.
     */
    static ElementGroup create(List members)
    {
        return new ElementGroup(members);
    }

    /**
     * Releases the elements of the group.
     */
    final void finish()
    {
        for (int i = members.size(); --i >= 0; )
            ((GenElement)members.get(i)).release();
    }

    final Enumeration getGroupElements()
    {
        return Collections.enumeration(members);
    }

    final int getGroupSize()
    {
        return members.size();
    }
}
