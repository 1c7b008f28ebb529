package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.util.property.ValueStore;

/**
 * A line of a flex layout: the items of one section renderer, laid out over the layout's
 * tracks. The item range methods take half-open ranges [start, end) of item indexes.
 */
public abstract class FlexLine
extends LayoutItem
{
	SectionRenderer link;

	/**
	 * Set once an item of the line measured true in the current pass.
	 */
	boolean changed = false;


	FlexLine(FlexLayout layout, SectionRenderer link)
	{
		super (link);
		this.layout = layout;
		this.link = link;
		this.element = link;
		if (link != null)
		{
			this.condition = link.getCondition();
		}
	}

	FlexLine(ValueStore styles)
	{
		super (styles);
	}


	// A line is never an item of another line, so these three are not reached on it.

	@Override
	boolean measureAt(LayoutVisitor y, int columnPointer)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	void assign(int columnPointer, int start, int count)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	void visit(FlexContainer parent, int pointer)
	{
		throw new UnsupportedOperationException();
	}


	/**
	 * Measures the line's items in mode 0 and returns the number of containers to render.
	 */
	abstract int assignTracks(LayoutVisitor y) throws GeneratorException;

	/**
	 * The container holding the cells of the line for the given container index.
	 */
	abstract FlexContainer obtainContainer(int i);

	/**
	 * The first track of the item.
	 */
	abstract int getStart(int item);

	abstract int sumSpanCounts(int start, int end);

	abstract float getSize(int item);

	abstract float sumTotals(int start, int end);

	abstract float sumUnits(int start, int end);

	abstract int maxOf(int start, int end);

	/**
	 * The default basis (height) of a child element in this line.
	 */
	abstract float getExtent(ElementBase child);
}
