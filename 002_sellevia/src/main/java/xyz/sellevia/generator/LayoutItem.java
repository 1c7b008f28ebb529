package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.util.property.ValueAccessor;
import xyz.sellevia.util.property.ValueStore;

/**
 * An item of a flex layout: a cell, an optional block or a whole line. Reads the template
 * properties of its element, and holds the horizontal position and width of the element
 * (origin, extent), the tracks it covers once the layout resolved them (column, columnSpan)
 * and its run of sibling items [runStart, runEnd) in its line.
 */
public abstract class LayoutItem
extends ValueAccessor
{
	FlexLayout layout;
	FlexLine parent;
	int index;

	TemplateElement element;
	BaseCondition condition;
	ValueStore box;

	float origin;
	float extent;

	float offset;
	float size;
	boolean fixedSize = false;
	int priority = 0;
	float percent;

	int firstColumn;
	int columnSpan = 1;
	int columnsAfter;
	int column;

	/**
	 * Number of nested levels (frozen tracks of the layout) the item takes.
	 */
	int spanCount = 1;

	boolean locked = false;
	boolean active = false;
	int runStart;
	int runEnd;


	LayoutItem(FlexLine parent, int index, ElementBase el, float xpos, float width)
	{
		super (el);
		this.parent = parent;
		this.layout = parent.layout;
		this.index = index;
		this.element = el;
		// Every element the generator creates is a Resolver, or this cast throws.
		this.condition = ((Resolver) el).getCondition();
		this.origin = xpos;
		this.extent = width;
		this.runStart = index;
		this.runEnd = index + 1;
	}

	LayoutItem(ValueStore source)
	{
		super (source);
		this.box = source;
	}


	/**
	 * The element of the item in the current context, or null when its condition selects none.
	 */
	final GenElement resolveElement(GeneratorContext cxt)
			throws GeneratorException
	{
		return condition.selectElement(cxt);
	}

	public final TemplateElement getElement()
	{
		return element;
	}

	boolean isLocked()
	{
		return locked;
	}


	abstract void addToLine(List line);

	abstract void setBounds(float xpos, float width);

	abstract boolean measure(LayoutVisitor y) throws GeneratorException;

	abstract void place(LayoutVisitor y) throws GeneratorException;

	abstract boolean measureAt(LayoutVisitor y, int columnPointer) throws GeneratorException;

	abstract void assign(int columnPointer, int start, int count);

	abstract void visit(FlexContainer parent, int pointer);

	abstract void placeAt(LayoutVisitor y, int pointer) throws GeneratorException;

	abstract int collect(int mode, List out);
}
