package xyz.sellevia.generator;

/**
 * The start (type 0) or the end (type 1) edge of a layout item at a horizontal position. Edges
 * sort by position.
 */
final class EdgeMarker implements Comparable
{
	final LayoutItem item;
	final int type;
	final float position;

	EdgeMarker(LayoutItem item, int type, float position)
	{
		this.item = item;
		this.type = type;
		this.position = position;
	}

	@Override
	public final int compareTo(Object o)
	{
		return Float.compare(position, ((EdgeMarker) o).position);
	}
}
