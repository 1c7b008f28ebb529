/*
 * Holds the current selection: an ordered list of arbitrary objects, a key-value property map, and
 * the schema and name array taken from the frame that owns the selection. Callers fill it with
 * setSelection or addItem, then query it by class, by class array or by ObjectFilter, and each
 * query walks the items in insertion order. clear resets all four pieces of state, so setContext
 * or setSelection must run again before getDocumentRef returns anything.
 */
package xyz.sellevia.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.util.ObjectFilter;

public class ItemSelection
{
	ItemSelection()
	{
	}

	public final void clear()
	{
		items.clear();
		properties.clear();

		documentRef = null;
		fontNames = null;
	}

	/**
	 * Requires a non-null frame; both references are read from it and replace any earlier context.
	 */
	public final void setContext(TemplateFrame frame)
	{
		documentRef = frame.getDsm();
		fontNames = frame.getTemplate().getLicensees();
	}

	public final DsmSchema getDocumentRef()
	{
		return documentRef;
	}

	final String[] getFontNames()
	{
		return fontNames;
	}

	public final void addItem(Object item)
	{
		items.add(item);
	}

	/**
	 * Replaces all items with the single node but leaves the properties untouched; the context is
	 * taken last.
	 */
	public final void setSelection(Object node, TemplateFrame context)
	{
		items.clear();
		items.add(node);

		setContext(context);
	}

	public final boolean containsInstanceOf(Class classType)
	{
		for (Iterator i = items.iterator(); i.hasNext(); )
		{
			if (classType.isInstance(i.next()))
				return true;
		}
		return false;
	}

	/**
	 * True on the first item matching any class in the array; an empty array or an empty selection
	 * gives false.
	 */
	public final boolean containsAnyInstanceOf(Class[] types)
	{
		for (Iterator i = items.iterator(); i.hasNext(); )
		{
			Object item =  i.next();

			for (Class t : types)
			{
				if (t.isInstance(item))
					return true;
			}
		}
		return false;
	}

	public final boolean containsMatch(ObjectFilter filter)
	{
		for (Iterator i = items.iterator(); i.hasNext(); )
		{
			if (filter.accepts(i.next()))
				return true;
		}
		return false;
	}

	public final Object getFirstItem()
	{
		// Returns null for an empty selection instead of the exception Vector.firstElement would
		// throw.
		return items.isEmpty()?
			null : items.firstElement();
	}

	public final Vector filterByClass(Class classType)
	{
	  // A new Vector is built on each call, so callers can change it without touching the
	  // selection.
	  Vector r =  new Vector();

		for (Iterator i = items.iterator(); i.hasNext(); )
		{
			Object item =  i.next();

			if (classType.isInstance(item))
				r.add(item);
		}
		return r;
	}

	public final Vector filterByClasses(Class[] types)
	{
	  Vector r =  new Vector();

		for (Iterator i = items.iterator(); i.hasNext(); )
		{
			Object item =  i.next();

			for (Class t : types)
			{
				if (t.isInstance(item))
				{
					r.add(item);
					// The break keeps an item that matches several classes from being added more
					// than once.
					break;
				}
			}
		}
		return r;
	}

	public final Vector filterByMatch(ObjectFilter filter)
	{
	  Vector r =  new Vector();

		for (Iterator i = items.iterator(); i.hasNext(); )
		{
			Object item =  i.next();

			if (filter.accepts(item))
				r.add(item);
		}
		return r;
	}

	public final int countMatches(ObjectFilter filter)
	{
		int i =  0;

		for (Iterator p = items.iterator(); p.hasNext(); )
		{
			if (filter.accepts(p.next()))
				i++;
		}
		return i;
	}

	public final void putProperty(Object key, Object value)
	{
		properties.put(key, value);
	}

	public final Object getProperty(Object key)
	{
		return properties.get(key);
	}

	public final boolean hasProperty(Object key)
	{
		return properties.containsKey(key);
	}
// ========================================================================================
// private data members
// ========================================================================================

	private Vector items = new Vector();
	/**
	 * Properties survive setSelection and are dropped only by clear.
	 */
	private HashMap properties = new HashMap();

	// document reference

	private DsmSchema documentRef = null;
	private String[] fontNames = null;
}
