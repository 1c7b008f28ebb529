/*
 * Pooled iterator wrapper whose current item is either a GenElement or, in group mode, an
 * ElementGroup represented by its first element. forGroup copies state from another iterator, and
 * forElement binds a single element. Both take instances from bufferPool, and release returns them
 * there. seenNames records attribute names for the current item and is cleared on every
 * setCurrent, so containsField reports repeats within one item only.
 */
package xyz.sellevia.generator;

import java.util.Enumeration;
import java.util.HashMap;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GeneratorException;


public final class GroupElementWrapper extends GeneratorIterator
{
	private GroupElementWrapper()
	{}

	static GroupElementWrapper forGroup(GeneratorIterator g, boolean emptyMode)
	{
		GroupElementWrapper b;
		if ((b = (GroupElementWrapper)
			 RenderContext.bufferPool.pop()) == null)
			b = new GroupElementWrapper();
		b.groupMode = emptyMode;
		b.copyFrom(g);
		return b;
	}

	static GroupElementWrapper forElement(GeneratorContext w, GenElement node)
	{
		GroupElementWrapper b;
		if ((b = (GroupElementWrapper)
			 RenderContext.bufferPool.pop()) == null)
			b = new GroupElementWrapper();
		b.groupMode = false;
		b.setContext(w);
		b.setElement(node);
		return b;
	}

	@Override
	final void prepare()
	{
		// Held items are finished as groups or released as elements from the last index down, with
		// size giving the count, and then both lists are dropped.
		if (items != null) {
			if (groupMode)
				for (int m = size; --m >= 0; )
					((ElementGroup)items.get(m)).finish();
			else
				for (int m = size; --m >= 0; )
					((GenElement)items.get(m)).release();
			items = null;
			itemsArray = null;
		}
	}

	@Override
	final void release()
	{
		super.release();
		seenNames.clear();
		RenderContext.bufferPool.push(this);
	}

	@Override
	final void setCurrent (Object newCurrent)
	{
		super.setCurrent(newCurrent);
		if (seenNames != null)
			seenNames.clear();
	}

	private boolean groupMode = false;
	private HashMap seenNames = new HashMap();

	/**
	 * For example, two calls with the same name return false and then true, until setCurrent or
	 * release clears the map.
	 */
	final boolean containsField(AttrValue attr)
	{
		// Records the name, and tells whether it was already seen for the current item.
		return (seenNames.put(attr.getName(), Boolean.TRUE) != null);
	}

	//////////////////////////////////////////////////
	// QueryState/GOMElement interfaces
	//////////////////////////////////////////////////

	@Override
	final GenElement getOwnElement()
	{
		// Without a current item the bound element is used, as in getElement.
		if (current != null)
			return groupMode ? ((ElementGroup)current).first
							 : (GenElement)current;
		return element;
	}

	@Override
	public final GOMElement getElement()
	{
		if (current != null)
			return groupMode ? ((ElementGroup)current).first
							 : (GenElement)current;
		return element;
	}

	@Override
	public final Object getValue()
		throws DSMException, GeneratorException
	{
		// Reads the full value of whichever element getElement resolves.
		return getElement().getFullValue(context);
	}

	@Override
	public final Enumeration getGroupElements()
	{
		// Outside group mode, or while no item is current, there are no group elements and the
		// group size is 0.
		return (groupMode && current != null)
			? ((ElementGroup)current).getGroupElements()
			: GenElement.EMPTY_ENUMERATION;
	}

	@Override
	public final int getGroupSize()
	{
		return (groupMode && current != null)
			? ((ElementGroup)current).getGroupSize()
			: 0;
	}
}
