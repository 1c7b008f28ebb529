/*
 * Wraps one template element as a flex item and drives its measuring, rendering and line placement
 * inside a shared FlexLayout. The element constructor copies priority, an optional fixed size and
 * an optional basis from the element's entries. The public constructor builds a locked cell from
 * stored values. measure does a dry-run prepare and place does the real render, both choosing a
 * renderer by element depth. measureAt, assign, visit and placeAt read and update the layout's
 * frozen flags, pending list and wrapLines setting. The size getters ask the parent line about the
 * run from runStart up to runEnd.
 */
package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.ValueStore;

/**
 * A flex item to lay out a child element.
 */
public final class FlexCell
extends LayoutItem
{
	/**
	 * Set from assign's start argument; visit and placeAt treat the cell as present only when
	 * their pointer equals this value.
	 */
	int line = 0;
	int weight = 1;
	private boolean skipped = false;

	/**
	 * Stays 0 unless the element has entry 135266304; assign queues the cell in layout.pending
	 * only when this is above 0.
	 */
	float basis = 0.0f;

	
	/**
	 * When entry 135266305 is absent, the basis falls back to the extent the parent line reports
	 * for the element.
	 */
	FlexCell
		(FlexLine parent,
				int index, xyz.sellevia.element.ElementBase el,
					float xpos, float width)
	{
		super (parent, index, el, xpos, width);

		box = el;

		priority = el.getInt(134217730);

		if (el.hasEntry(134217731))
		{
			fixedSize = true;
			size = el.getFloat(134217731);
		}
		if (el.hasEntry(135266304))
		{
			basis = el.hasEntry(135266305) ?
					el.getFloat(135266305) : parent.getExtent(el);
		}
	}

	/**
	 * group goes into column and start into columnSpan, not into line.
	 */
	public
	FlexCell(ValueStore layout, int group, int start, int weight, boolean skip)
	{
		super (layout);
		this.column = group;
		this.columnSpan = start;
		this.weight = weight;
		this.skipped = skip;

		// treated as an already rendered cell
		locked = true;
	}


	@Override
	final void addToLine(List line)
	{
		line.add(this);
	}

	@Override
	final void setBounds(float xpos, float width)
	{
		offset = xpos;
		size = width;
	}


	/**
	 * Selects a preparer by element.getDepth(): depth 2 uses the sub-context container itself, 3
	 * and 22 a pooled ElementRenderer, and 4 to 6 a cursor from condition. Any other depth leaves
	 * the result false. Each pooled object is returned after use, with the container returned
	 * last.
	 */
	@Override
	final boolean measure(LayoutVisitor y)
			throws GeneratorException
	{
		boolean found = false;
		GeneratorContext cxt;
		GenElement genel;

		if ((genel = resolveElement(cxt = y.state)) != null)
		{
			ContainerNode container = cxt.newSubContext(y);
			int kind;

			switch (kind = element.getDepth())
			{
				case 2:
					found = container.prepare(element, genel);
					break;

				case 3:
				case 22:
					ElementRenderer er;

					found = (er = cxt.newElementRenderer(container))
											.prepare(element, genel);
					er.returnToPool();
					break;
					
				case 4:
				case 5:
				case 6:
					BaseRenderNode cursor;

					found = (cursor = condition.createCursor(cxt, kind, container))
											.prepare(element, genel);
					cursor.returnToPool();
					break;
			}
			container.returnToPool();
		}
		return found;
	}

	// renders the cell's element
	@Override
	final void place(LayoutVisitor y)
			throws GeneratorException
	{
		// When condition.sorted is false, no context or renderer is taken at all.
		if (!condition.sorted)
		{
			return;
		}

		GeneratorContext cxt;
		GenElement genel;

		if ((genel = resolveElement(cxt = y.state)) != null)
		{
			y.setSource(box);

			ContainerNode container = cxt.newSubContext(y);
			int kind;

			switch (kind = element.getDepth())
			{
				case 2:
					container.render(element, genel, false);
					break;

				case 3:
				case 22:
					// The undo scope wraps the whole renderer run. mode is 0 while preparing and
					// is set to 1 on both branches, so later code sees 1 whichever way prepare
					// went.
					cxt.beginUndoScope();

					cxt.setState((BaseRenderNode) container);
					ElementRenderer er = cxt.newElementRenderer(container);
					cxt.mode = 0;

					if (er.prepare(element, genel))
					{
						cxt.mode = 1;
						// Trailing filters are resolved only after a successful prepare and before
						// the element is rendered.
						if (condition.hasTrailingFilters()) condition.resolveNodes(cxt, false);
						er.render(element, genel, false);

						er.flushPending(false);
					}
					else
					{
						cxt.mode = 1;
					}
					er.returnToPool();
					cxt.endUndoScope();
					break;

				case 4:
				case 5:
				case 6:
					BaseRenderNode cursor;

					(cursor = condition.createCursor(cxt, kind, container))
											.render(element, genel, false);
					cursor.flushPending(false);
					cursor.returnToPool();
					break;
			}
			container.flushPending(false);
			container.returnToPool();
		}
	}


	// returns true if the element is to be rendered
	@Override
	final boolean measureAt(LayoutVisitor y, int columnPointer)
			throws GeneratorException
	{
		// Marks the slot at columnPointer in layout.frozen, which the layout allocates with one
		// entry per unit of the deepest spanCount; a failed resolve unlocks the cell instead.
		if (resolveElement(y.state) != null)
		{
			// locks the flex container
			layout.frozen[columnPointer] = true;
			locked = true;
			return true;
		}
		locked = false;
		return false;
	}


	// sets the line and the weight of the cell
	@Override
	final void assign(int columnPointer, int start, int weight)
	{
		// columnPointer is not read here; the start argument becomes the cell's line.
		this.line = start;
		this.weight = weight;

		if (basis > 0f)
		{
			layout.pending.add(this);
		}
	}

	@Override
	final void visit(FlexContainer parent, int pointer)
	{
		if (pointer == line)
		{
			skipped = false;
			parent.addChild(this);
			return;
		}
		skipped = true;
		if (!layout.wrapLines)
		{
			parent.addChild(this);
		}
	}


	@Override
	final void placeAt(LayoutVisitor y, int pointer)
			throws GeneratorException
	{
		if (pointer == line)
		{
			// Mirrors visit: a matching pointer lays out the resolved element, otherwise a
			// non-wrapping layout gets a leaf with a null element.
			y.layoutLeaf(this, resolveElement(y.state));
			return;
		}
		if (!layout.wrapLines)
		{
			y.layoutLeaf(this, null);
		}
	}


	@Override
	final int collect(int last, List out)
	{
		// Adds only itself and counts as one item, whatever last is.
		out.add(this);
		return 1;
	}


	public final xyz.sellevia.util.property.ValueStore getBox()
	{
		return box;
	}

	public final boolean isLocked()
	{
		return locked;
	}

	public final int getStart()
	{
		return index;
	}

	public final int getSpanCount()
	{
		return parent.sumSpanCounts(runStart, runEnd);
	}

	public final int getWeight()
	{
		return weight;
	}

	public final boolean isSkipped()
	{
		return skipped;
	}

	public final boolean exists()
	{
		return active;
	}

	public final float getMinSize()
	{
		return parent.getSize(runStart);
	}

	public final float getMaxSize()
	{
		return parent.sumTotals(runStart, runEnd);
	}

	public final float getSize()
	{
		return MathUtil.roundTo(parent.sumUnits(runStart, runEnd), 1);
	}

	public final int getEnd()
	{
		// A run of one entry (runEnd equals runStart + 1) answers with this cell's own priority;
		// longer runs take the parent's maximum over the run.
		return runStart + 1 == runEnd ? priority : parent.maxOf(runStart, runEnd);
	}


	/**
	 * Returns true when the cell spans every column or its span count is already claimed at its
	 * start track, otherwise claims it and returns false. Example: span 3 tests bit 1 << 2 = 4;
	 * the first call sets it and returns false, and a second call at the same track returns true.
	 * Spans above 32 are never recorded and return false.
	 */
	public final boolean claimSlot()
	{
		int span = getSpanCount();

		if (span == layout.columnCount)
		{
			return true;		// full-width element
		}

		if (span <= 32)
		{
			int newBits = 1 << (span - 1);
			TrackSize col = layout.columns[parent.getStart(runStart)];

			if ((col.usedBits & newBits) != 0)
			{
				return true;
			}
			col.usedBits |= newBits;
		}
		return false;
	}

	public final float getBasis()
	{
		return basis;
	}
}
