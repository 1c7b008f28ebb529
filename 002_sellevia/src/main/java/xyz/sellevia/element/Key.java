/*
 * A value holding a name and an index and compared by both. Hashing uses the index alone, which
 * stays consistent with equals because equal keys share an index.
 */
package xyz.sellevia.element;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.util.MathUtil;

public final class Key implements Cloneable
{
	public static final List EMPTY_LIST = new ArrayList(0);

	String name;
	int index;


	@Override public final Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException exc)
		{
			// Not reached, since the class implements Cloneable; the copy returned above is
			// shallow.
			return null;
		}
	}


	@Override
	public final boolean equals(Object obj)
    {
        if (!(obj instanceof Key))
            return false;
        Key p = (Key)obj;
        return (MathUtil.areEqual(name, p.name) && (index == p.index))
            ? true
            : false;
    }


	@Override
	public final int hashCode()
	{
		return index;
	}


	public final String getName()
	{
		return name;
	}

	public final int getIndex()
	{
		return index;
	}
}
