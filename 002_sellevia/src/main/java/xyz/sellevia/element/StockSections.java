/*
 * Keeps the template's stock sections both as a child list and in a name map, and updates the map
 * on insert, add, replace, remove and read so that name lookups follow the list. On message 3 it
 * re-sorts the children by trimmed, case-insensitive name. As a filter it accepts only area,
 * repeating, control and expression elements. attach connects sections that are not attached yet,
 * and getSectionsFor selects sections through each one's acceptsElementType.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.ObjectFilter;

public final class StockSections extends GroupElement

	implements

	Comparator, // compares sections names
	ObjectFilter // allows only certain elements
{
	/**
	 * Maps the name from getName to its section; when names repeat, the last section put wins.
	 * getSectionMap hands out this same map.
	 */
	HashMap	sectionsByName = new HashMap();

	//************************************************************

	public StockSections(DocTemplate template)
	{
		// This container always uses element id 823883658 and the STOCK_SECTIONS tags.
		super(

			template,
			"<STOCK_SECTIONS",
			"</STOCK_SECTIONS",
			823883658);
	}

	//************************************************************

	public final Element2 getContext()
	{
		// Sections here are evaluated against the global element from getDsm rather than a
		// per-element context.
		return getTemplateContext().getDsm().getGlobalElement();
	}

	//************************************************************

	public final HashMap getSectionMap()
	{
		return sectionsByName;
	}

	//************************************************************

	public final AbstractStockSection getSectionByName(String key)
	{
		return (AbstractStockSection)sectionsByName.get(key);
	}

	//************************************************************

	public final boolean hasSection(String key)
	{
		return sectionsByName.containsKey(key);
	}

	//************************************************************

	public final void insertElement(

		int index,
		AbstractStockSection section)
	{
		super.insertElement(index, section);
		sectionsByName.put(section.getName(), section);
	}

	public final void addElement(

		AbstractStockSection section)
	{
		super.addElement(section);
		sectionsByName.put(section.getName(), section);
	}

	public final boolean replaceElement(

		AbstractStockSection oldSection,
		AbstractStockSection newSection)
	{
		if(super.replaceElement(oldSection, newSection))
		{
			// put returns what the new name mapped to before. When both sections share a name,
			// that is oldSection and nothing else is removed. Otherwise the old name is dropped,
			// so replacing section A with section B maps B and removes A.
			if(sectionsByName.
				put(newSection.getName(), newSection)

				!= oldSection)

				sectionsByName.remove(oldSection.getName());

			return true;
		}

		return false;
	}

	public final boolean removeElement(

		AbstractStockSection section)
	{
		if(super.removeElement(section))
		{
			sectionsByName.remove(section.getName());
			return true;
		}

		return false;
	}

	//************************************************************

	public final void dispatchMessage(

		int message,
		Object[] data)
	{
		// Sorting follows the inherited handling, so the children are reordered only after the
		// group has processed message 3.
		super.dispatchMessage(message, data);

		// re-sort the sections by name

		if(message == 3)
			elements.sort(this);
	}

	//************************************************************

	public final void attach()
		throws TemplateException
	{
		// The parent's template context is taken over before any section attaches.
		templateContext = parent.getTemplateContext();

		AbstractStockSection section;

		// attach the sections that are not attached yet

		for(

			Iterator e = elements.iterator();

			e.hasNext();)
		{
			// Only sections in state 0 attach; state is 1 while attachToTemplate runs and 2
			// afterwards. If attachToTemplate throws, the section stays at 1 and later calls skip
			// it.
			if((section = (AbstractStockSection)
				e.next()).state == 0)
			{
				section.state = 1;
				section.attachToTemplate();
				section.state = 2;
			}
		}
	}

	//************************************************************

	public final void readFrom(

		TemplateParser in)
		throws IOException, TemplateException
	{
		// The map is filled from the list after the base class has read the children; entries
		// already in the map are not cleared.
		super.readFrom(in);

		AbstractStockSection section;

		for(

			Iterator e = elements.iterator();

			e.hasNext();)

			sectionsByName.put(
				(section = (AbstractStockSection)e
					.next()).getName(), section);
	}

	//************************************************************

	public final List getSectionsFor(

		Element2 context)
	{
		ArrayList list = new ArrayList();
		AbstractStockSection section;

		for(

			Iterator e = elements.iterator();
			e.hasNext();)
		{
			if((section = (AbstractStockSection)
				e.next()).acceptsElementType(context))

				list.add(section);
		}

		return list;
	}

	//************************************************************

	public final String makeUniqueName(String name)
	{
		// Returns the trimmed name if it is free. Otherwise trailing digits are stripped and
		// counting continues from them. For example, a taken Header gives Header1, a taken Item7
		// gives Item8 or the next free number, and an all-digit 12 gives 13.
		name = name.trim();

		if(hasSection(name))
		{
			int i = name.length();

			while(--i >= 0 && Character.isDigit(name.charAt(i)));
			i++;

			String t_name = name.substring(0, i);
			int id = 0;

			try
			{
				// An empty digit suffix, or one too long for an int, throws here and leaves id at
				// 0, so counting starts at 1.
				id = Integer.parseInt(name.substring(i));
			}
			catch(NumberFormatException x)
			{
			}

			while(true)
			{
				id++;

				if(!hasSection(name = t_name + String.valueOf(id)))
					break;
			}
		}

		return name;
	}

	//************************************************************
	// ObjectFilter
	//************************************************************

	public final boolean accepts(Object o)
	{
		if(o instanceof AreaElement

			|| o instanceof RepeatingSection
			|| o instanceof TemplateControlElement
			|| o instanceof ExpressionElement)

			return true;

		return false;
	}

	//************************************************************

	public final int getDepth()
	{
		// Reports a fixed depth of 2 whatever the nesting.
		return 2;
	}

	//************************************************************
	// Section

	public final boolean replaceElement(

		TemplateElement oldSection,
		TemplateElement newSection)
	{
		return replaceElement((AbstractStockSection)oldSection, (AbstractStockSection)newSection);
	}

	public final void addElement(

		TemplateElement section)
	{
		addElement((AbstractStockSection)section);
	}

	public final void insertElement(

		int index,
		TemplateElement section)
	{
		insertElement(index, (AbstractStockSection)section);
	}

	//************************************************************
	// Comparator
	//************************************************************

	public final int compare(

		Object o1,
		Object o2)
	{
		// Names are trimmed and compared ignoring case, so " beta" sorts after "Alpha"; objects
		// that are not AbstractStockSection throw ClassCastException.
		String	m = ((AbstractStockSection)o1).getName().trim(),
				n = ((AbstractStockSection)o2).getName().trim();

		return m.compareToIgnoreCase(n);
	}
}
