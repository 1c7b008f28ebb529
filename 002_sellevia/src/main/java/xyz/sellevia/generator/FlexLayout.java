/*
 * Turns a section's child elements into a column grid and sizes that grid for rendering. The
 * template constructor walks a repeating section, area or shape. It collects one FlexContainer per
 * enabled section renderer, or a LayoutGroup when any of its elements is optional. resolveTracks
 * then sweeps the sorted left and right edges of all items to give each item a first column, a
 * span and a count of columns after it. It builds the tracks, ranks their priorities and derives
 * percentage widths. layoutWithin later works out margins, used width and percent, shares free
 * width among the non-fixed tracks, and bounds every segment. frozen, pending and sizes are
 * allocated only when a spanning group exists.
 */
package xyz.sellevia.generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.ValueAccessor;
import xyz.sellevia.util.property.ValueStore;

public final class FlexLayout
extends ValueAccessor
{
	/**
	 * Tracks take the strongest item priority by RANK_ORDER, where 2 outranks 3. Items take the
	 * strongest track priority by PRIORITY_ORDER, where 1 outranks 0, then 2, then 3.
	 */
	private static final int[] RANK_ORDER =
					{ 0, 1, 3, 2 };

	static final int[] PRIORITY_ORDER =
					{ 2, 3, 1, 0 };


	xyz.sellevia.util.MeasureUnit units;

	boolean wrapLines;

	FlexLine[] segments;

	TrackSize[] columns;
	int columnCount;

	/**
	 * Set by collectRange when a section holds an optional element; gates creation of fixedPart,
	 * frozen, pending and sizes.
	 */
	private boolean hasSpanning = false;

	FlexContainer fixedPart;

	boolean[] frozen;

	List pending;

	float[] sizes = null;

	/**
	 * fixedTotal sums the sizes of priority 2 and 3 tracks and flexCount counts them;
	 * flexBasisTotal sums the other tracks' natural sizes. layoutWithin divides free width by
	 * these.
	 */
	private float fixedTotal;
	private int flexCount;
	private float flexBasisTotal;

	private float available;

	private float used;
	private int percent;

	private xyz.sellevia.element.FloatPadding margin = new xyz.sellevia.element.FloatPadding();


	/**
	 * Uses the given tracks as they are, counts every track size into flexBasisTotal, and leaves
	 * segments null.
	 */
	public FlexLayout(ValueStore settings, TrackSize[] columns)
	{
		super (settings);
		this.wrapLines = false;
		this.segments = null;

		this.columns = columns;
		columnCount = columns.length;

		fixedTotal = 0f;
		flexCount = 0;
		flexBasisTotal = 0f;

		for (int i = columns.length; --i >= 0; )
		{
			flexBasisTotal += columns[i].size;
		}
	}

	FlexLayout(xyz.sellevia.element.TemplateElement root, AbstractGenerator g)
	{
		super (root);
		this.units = g.unit;
		this.wrapLines = g.format.wrapLines;

		List segs = new ArrayList();

		if (root instanceof xyz.sellevia.element.RepeatingSection)
		{
			collectFromContainer(segs, (xyz.sellevia.element.RepeatingSection) root);
		}
		else if (root instanceof xyz.sellevia.element.AreaElement)
		{
			collectRange(segs, (ChildRange) ((xyz.sellevia.element.AreaElement) root).getArea());
		}
		else if (root instanceof xyz.sellevia.element.ShapeNode)
		{
			collectRange(segs, (ChildRange) ((xyz.sellevia.element.ShapeNode) root).getCursor());
		}
		this.segments = (FlexLine[]) segs.toArray(new FlexLine[segs.size()]);

		// Grows to the largest spanCount of any segment and sizes frozen and sizes.
		int treeDepth = 0;

		List objList = new ArrayList();

		for (int i = 0, n = segments.length; i < n; i++)
		{
			FlexLine flex = segments[i];

			if (treeDepth < flex.spanCount)
			{
				treeDepth = flex.spanCount;
			}

			flex.addToLine(objList);
		}

		
		// Replaces columns and columnCount with the tracks derived from the items' edges.
		resolveTracks(objList);

		if (hasSpanning)
		{
			fixedPart = new FlexContainer(this, columnCount);

			this.frozen = new boolean[treeDepth];

			this.pending = new ArrayList();
			this.sizes = new float[treeDepth];
		}
	}

	private void collectItems(List out, xyz.sellevia.element.GroupElement root)
	{
		for (Iterator groups = root.getChildren().iterator(); groups.hasNext(); )
		{
			xyz.sellevia.element.AbstractStockSection el;

			// Skips disabled children and any child whose subtype is not 12; areas and repeating
			// sections are collected recursively.
			if ((el = (xyz.sellevia.element.AbstractStockSection) groups.next())
									.isDisabled() || el.getSubtypeId() != 12)
			{
				continue;
			}
			if (el instanceof xyz.sellevia.element.AreaElement)
			{
				collectRange(out, (ChildRange) ((xyz.sellevia.element.AreaElement) el)
												.getArea());
			}
			else if (el instanceof xyz.sellevia.element.RepeatingSection)
			{
				collectFromContainer(out, (xyz.sellevia.element.RepeatingSection) el);
			}
		}
	}

	private void collectFromContainer
			(List out, xyz.sellevia.element.RepeatingSection container)
	{
		if (container.hasHeader())
		{
			collectItems(out, container.getHeaderRaw());
		}

		collectItems(out, container.getBodyGroup());

		if (container.hasFooter())
		{
			collectItems(out, container.getFooterRaw());
		}

		if (container.hasElse() && container.getSubtypeId() == 12)
		{
			collectItems(out, container.getElseRaw());
		}
	}

	private void collectRange(List out, ChildRange range)
	{
		// start and end bracket the indices in out filled by this range, so each range owns a
		// contiguous block.
		range.start = out.size();

		for (Iterator renderers = range.getChildren().iterator(); renderers.hasNext(); )
		{
			xyz.sellevia.element.TemplateNode sr;

			if ((sr = (xyz.sellevia.element.TemplateNode) renderers.next())
									.isDisabled() || sr.getSubtypeId() != 13)
			{
				continue;
			}

			SectionRenderer el = (SectionRenderer) sr;
			List children = el.getElements();
			boolean spanning = false;

			for (int i = el.getElementCount(); --i >= 0; )
			{
				if (((xyz.sellevia.element.ElementBase) children.get(i)).isOptional())
				{
					spanning = true;
					break;
				}
			}
			if (spanning)
			{
				out.add(new LayoutGroup(this, el, range));
				hasSpanning = true;
			}
			else
			{
				out.add(new FlexContainer(this, el));
			}
		}

		range.end = out.size();
	}

	/**
	 * The forward sweep gives each item counts of distinct start edges before, inside and after
	 * it. firstColumn never drops below leftMax, and leftMax rises at end edges to firstColumn +
	 * columnSpan. The backward sweep does the same for columnsAfter, and its final maxRight
	 * becomes the track count. Edges are ordered by EdgeMarker's natural order.
	 */
	private void resolveTracks(List objList)
	{
		List edges = new ArrayList();

		for (Iterator i = objList.iterator(); i.hasNext(); )
		{
			LayoutItem obj = (LayoutItem) i.next();

			edges.add(new EdgeMarker(obj, 0, obj.origin));
			edges.add(new EdgeMarker(obj, 1, obj.origin + obj.extent));
		}
		Collections.sort(edges);

		int leftMax = 0;

		for (int i = 0, n = edges.size(); i < n; i++)
		{
			EdgeMarker edge;
			LayoutItem obj = (edge = (EdgeMarker) edges.get(i)).item;

			switch (edge.type)
			{
				case 0:
					float start;
					float end;

					start = obj.origin;
					end = obj.origin + obj.extent;

					obj.firstColumn = countGaps(edges, 0f, start);
					obj.columnSpan = countGaps(edges, start, end) + 1;
					obj.columnsAfter = countGaps(edges, end, Float.MAX_VALUE);

					if (leftMax < obj.firstColumn)
					{
						leftMax = obj.firstColumn;
					}
					else
					{
						obj.firstColumn = leftMax;
					}
					break;

				case 1:
					int colSpan = obj.firstColumn + obj.columnSpan;

					if (leftMax < colSpan)
					{
						leftMax = colSpan;
					}
					break;
			}
		}

		int maxRight = 0;

		for (int i = edges.size(); --i >= 0; )
		{
			EdgeMarker edge;
			LayoutItem obj = (edge = (EdgeMarker) edges.get(i)).item;

			switch (edge.type)
			{
				case 0:
					int colSpan = obj.columnSpan + obj.columnsAfter;

					if (maxRight < colSpan)
					{
						maxRight = colSpan;
					}
					break;

				case 1:
					if (maxRight < obj.columnsAfter)
					{
						maxRight = obj.columnsAfter;
					}
					else
					{
						obj.columnsAfter = maxRight;
					}
					break;
			}
		}


		// resolve column widths

		this.columns = new TrackSize[maxRight];
		this.columnCount = maxRight;

		fixedTotal = 0f;
		flexCount = 0;
		flexBasisTotal = 0f;

		float left = 0f;

		// Each track starts at the previous track's end. Its end is the farthest right edge of any
		// item ending in it, measured from that item's first track start plus its extent.
		for (int i = 0; i < columnCount; i++)
		{
			TrackSize col = new TrackSize();
			columns[i] = col;

			col.start = left;
			col.end = 0f;
			col.priority = 0;

			float size = 0f;

			for (Iterator j = objList.iterator(); j.hasNext(); )
			{
				LayoutItem obj;

				int colSpan = (obj = (LayoutItem) j.next()).firstColumn + obj.columnSpan;

				if (obj.firstColumn <= i && i < colSpan)
				{
					if (i == colSpan - 1)
					{
						float colSize = columns[obj.firstColumn].start + obj.extent;

						if (col.end < colSize)
						{
							col.end = colSize;
						}
					}
					if (RANK_ORDER[col.priority] < RANK_ORDER[obj.priority])
					{
						col.priority = obj.priority;
					}
					if (obj.fixedSize && obj.columnSpan == 1)
					{
						if (size < obj.size)
						{
							size = obj.size;
						}
					}
				}
			}
			col.size = col.end - col.start;

			// Priority 2 and 3 tracks count as fixed; if a single-span, fixed-size item covers
			// one, its largest size replaces the track size and the track is marked flexed.
			switch (col.priority)
			{
				case 2:
				case 3:
					if (size > 0f)
					{
						col.size = size;
						col.flexed = true;
					}
					fixedTotal += col.size;
					flexCount++;
					break;

				default:
					flexBasisTotal += col.size;
					break;
			}
			left = col.end;
		}


		// calculate percentage

		int percentCount = 0;
		// Example: tracks of 100 and 300 give percentSize 25 and 75.
		float percentWeight = 0f;
		float totalX = fixedTotal + flexBasisTotal;

		for (int i = columnCount; --i >= 0; )
		{
			TrackSize col;

			(col = columns[i]).percentSize = col.size / totalX * 100f;

			if (col.priority == 3)
			{
				percentCount++;
				percentWeight += col.percentSize;
			}
		}

		// With wrapLines, priority-3 tracks drop to 0% and the others scale to fill 100%. Example:
		// 20, 30 and 50 with the last at priority 3 gives 50 and 0, then 30*100/50 = 60 and 100 -
		// 60 = 40 for the lowest-index track, which takes the remainder.
		if (percentCount > 0 && wrapLines)
		{
			percentCount = columnCount - percentCount;

			float totalPc = 100f - percentWeight;
			float availPc = 100f;

			for (int i = columnCount; --i >= 0; )
			{
				TrackSize col;

				if ((col = columns[i]).priority == 3)
				{
					col.percentSize = 0f;
				}
				else if (--percentCount > 0)
				{
					col.percentSize = (col.percentSize *= 100f) / totalPc;
					availPc -= col.percentSize;
				}
				else
				{
					col.percentSize = availPc;
				}
			}
		}


		// An item spans from its first column; it takes the strongest priority by PRIORITY_ORDER
		// and the summed percent of its tracks. It stays fixed-size only when every spanned track
		// is flexed.
		for (Iterator i = objList.iterator(); i.hasNext(); )
		{
			LayoutItem obj;
			int c = (obj = (LayoutItem) i.next()).column = obj.firstColumn;

			TrackSize col;
			int priority = (col = columns[c]).priority;
			float percent = col.percentSize;
			boolean growing = col.flexed;

			for (int span = obj.columnSpan; --span > 0; )
			{
				TrackSize cs = columns[++c];

				if (PRIORITY_ORDER[priority] < PRIORITY_ORDER[cs.priority])
				{
					priority = cs.priority;
				}
				percent += cs.percentSize;
				if (!cs.flexed)
				{
					growing = false;
				}
			}
			obj.priority = priority;
			obj.percent = MathUtil.roundTo(percent, 1);
			obj.fixedSize = growing;
		}
	}

	/**
	 * Counts start edges strictly between left + gap and right - gap, with the gap being 8 points
	 * in layout units. An edge within one gap of the last counted edge is skipped. Example: gap 8,
	 * range 0 to 100, starts at 5, 40, 45 and 60 give 2.
	 */
	private int countGaps(List edges, float left, float right)
	{
		float gapSize = units.fromPoints(8f);
		float space = left + gapSize;
		float fill = right - gapSize;
		int count = 0;
		EdgeMarker gap = null;

		for (int i = 0, n = edges.size(); i < n; i++)
		{
			EdgeMarker edge;

			if ((edge = (EdgeMarker) edges.get(i)).type == 0)
			{
				float mark = edge.position;

				if (mark > space && mark < fill
									&& (gap == null ||
											mark - gap.position > gapSize))
				{
					count++;
					gap = edge;
				}
			}
		}
		return count;
	}


// API for Layout Renderer
// =========================

	final void layoutWithin(LayoutVisitor y)
	{
		xyz.sellevia.util.MeasureUnit u;

		u = y.processor.unit;

		// calculate available width

		this.available = y.getAvailableWidth();

		margin.load(this, xyz.sellevia.element.ElementProperties.tableMarginIds);
		xyz.sellevia.element.FloatPadding extra = y.margins();

		if (extra != null)
		{
			margin.leftValue += extra.leftValue;
			margin.topValue += extra.topValue;
			margin.rightValue += extra.rightValue;
			margin.bottomValue += extra.bottomValue;
		}

		used = available - margin.leftValue - margin.topValue;

		if (used < 0f)
		{
			used = 0f;		// no room
		}

		// Entry 100663300 picks which margin is taken from available to form the base that percent
		// divides used by.
		float halt = available;

		switch (getInt(100663300))
		{
			case 0:
				halt -= margin.leftValue;
				break;

			case 2:
				halt -= margin.topValue;
				break;
		}

		this.percent = MathUtil.roundToInt(used / halt * 100f);


		// Example: available 500 and a cap of 80 give 400, applied only when it is above 0 and no
		// more than used.
		if (hasEntry(100663299))
		{
			int maxPc = getInt(100663299);

			float maxW = available * maxPc / 100f;

			if (maxW > 0 && maxW <= used)
			{
				used = maxW;
				percent = maxPc;
			}
		}


		// distribute the free width over the flexible tracks

		float free = used - fixedTotal;
		float remaining = free;

		// remf counts the non-fixed tracks. Each one except the last gets free scaled by its share
		// of flexBasisTotal and rounded to the unit. The last takes what is left, so rounding
		// drift lands there. Example: free 100 over three equal tracks gives r, r and then 100 -
		// 2r.
		for (int remf = columnCount - flexCount, i = 0; i < columnCount; i++)
		{
			TrackSize col;
			float size;

			switch ((col = columns[i]).priority)
			{
				case 2:
				case 3:
					size = col.size;
					break;

				default:
					if (--remf > 0)
					{
						size = u.roundToUnit(free * col.size / flexBasisTotal);
						remaining -= size;
					}
					else
					{
						size = remaining;
					}
					break;
			}
			col.finalSize = size > 0f ? size : 1f;	// should be > 0f
		}


		// calculate a final size for each segment

		for (int i = 0; i < segments.length; i++)
		{
			// Every segment is placed at x 0 with the full used width.
			segments[i].setBounds(0f, used);
		}
	}

	public final void setSegments(FlexContainer[] segments)
	{
		this.segments = segments;
	}

	/**
	 * The template constructor builds a FlexLine[] array, so this returns null unless setSegments
	 * supplied a FlexContainer[].
	 */
	public final FlexContainer[] getSegments()
	{
		return segments instanceof FlexContainer[]
				? (FlexContainer[]) segments : null;
	}


	public final void gatherItems(int style, List items)
	{
		// Segments are visited from last to first, and style goes to collect as its first
		// argument.
		for (int i = segments.length; --i >= 0; )
		{
			segments[i].collect(style, items);
		}
	}

	public final xyz.sellevia.element.FloatPadding getMargin()
	{
		return margin;
	}

	public final float getAvailableSize()
	{
		return available;
	}

	public final float getUsedSize()
	{
		return used;
	}

	public final int getPercent()
	{
		return percent;
	}
}
