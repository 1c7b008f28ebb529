/*
 * A section whose children are AbstractStockSection elements. Each child that is inserted, added
 * or used as a replacement is sent message 7 with the template context's current mode. The
 * TemplateElement overloads cast and forward to the AbstractStockSection versions, so a subclass
 * overriding those, as StockSections does, also catches calls made through Section. Copying and
 * cloning go through copyGroupFor, and clone keeps the same parent.
 */
package xyz.sellevia.element;

import java.util.List;

import xyz.sellevia.util.MathUtil;

public class GroupElement extends Section
{
	/**
	 * Created on the first getHelper call and reused after that, so all callers share one Layout;
	 * it is reset to this group each time it is handed out.
	 */
	private Layout helper = null;		// shared helper

	//************************************************************

	public GroupElement(

		ElementContext context,
		String special,
		String end,
		int id)
	{
		super(context, special, end, id);
	}

	protected GroupElement(
	
		ElementContext context,
		GroupElement source)
	{
		super(context, source);
	}

	public GroupElement copyGroupFor(

		ElementContext context)
	{
		return new GroupElement(context, this);
	}

	//************************************************************

	public Object clone()
	{
		return copyGroupFor(parent);
	}

	//************************************************************

	public final int getChildCount()
	{
		return elements.size();
	}

	public final List getChildren()
	{
		return elements;
	}

	public boolean hasValue()
	{
		return !elements.isEmpty();
	}

	//************************************************************

	public boolean isInline()
	{
		return false;
	}

	public boolean allowsChildren()
	{
		return false;
	}

	public boolean isPlaceholder()
	{
		return false;
	}

	public boolean isHeader()
	{
		return false;
	}

	public boolean isFooter()
	{
		return false;
	}

	public boolean isRoot()
	{
		return false;
	}

	//************************************************************

	public void insertElement(

		int index,
		AbstractStockSection section)
	{
		super.insertElement(index, section);

		// The mode message goes out only after the base insert has run.
		section.dispatchMessage(
			7,
			MathUtil.asArgs(getTemplateContext().getMode()));
	}

	public void addElement(

		AbstractStockSection section)
	{
		super.addElement(section);

		section.dispatchMessage(
			7,
			MathUtil.asArgs(getTemplateContext().getMode()));
	}

	public boolean replaceElement(

		AbstractStockSection section,
		AbstractStockSection copy)
	{
		// Only a successful replacement notifies the new child; when it fails, no message is sent.
		if(super.replaceElement(section, copy))
		{
			copy.dispatchMessage(
				7,
				MathUtil.asArgs(getTemplateContext().getMode()));

			return true;
		}

		return false;
	}

	//************************************************************

	public final boolean hasTableRowsBetween(

		int section,
		int size)
	{
		// The range is clamped to the child list, and the second argument acts as an exclusive end
		// index. For example, (2, 10) on 5 children checks indices 2 to 4, and a negative start
		// begins at 0. A table-rows child, subtype 12, counts only if it allows children.
		int i = Math.max(section, 0);
		int n = Math.min(size, elements.size());

		AbstractStockSection child;

		for(; i < n; i++)
			if((child = (AbstractStockSection)elements.get(i)).
				getSubtypeId() == 12)	// table rows

				if(child.allowsChildren())
					return true;

		return false;
	}

	public final boolean hasTableRows()
	{
		// Covers every child, because the end is clamped to the list size.
		return hasTableRowsBetween(0, Integer.MAX_VALUE);
	}

	//************************************************************

	public final Layout getHelper()
	{
		if(helper == null)
			helper = new Layout();

		helper.reset(this);
		return helper;
	}

	//************************************************************
	// Section

	@Override
	public boolean replaceElement(

		TemplateElement element,
		TemplateElement copy)
	{
		// Throws ClassCastException for elements that are not AbstractStockSection.
		return replaceElement((AbstractStockSection)element, (AbstractStockSection)copy);
	}

	@Override
	public void addElement(

		TemplateElement element)
	{
		addElement((AbstractStockSection)element);
	}

	@Override
	public void insertElement(

		int index,
		TemplateElement element)
	{
		insertElement(index, (AbstractStockSection)element);
	}

	@Override
	public Section copyFor(

		ElementContext context)
	{
		return copyGroupFor(context);
	}
}
