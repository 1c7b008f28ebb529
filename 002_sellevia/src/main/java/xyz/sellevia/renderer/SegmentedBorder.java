package xyz.sellevia.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

import xyz.sellevia.util.property.TypedReader;

/**
 * A border with configurable appearance on each of its four sides, including support
 * for correct rendering of border corners.
 * Sides are indexed as 0 left, 1 right, 2 top and 3 bottom; styles are
 * 0 none, 1 solid, 2 double, 3 and 4 patterned lines.
 */
public final class SegmentedBorder extends AbstractBorder
{
	/** Holds style attributes for the left, right, top, and bottom border sides. */
	private int[] styles, widths, sizes;
	
	/** Holds colors of the left, right, top, and bottom border sides. */
	private Color[] colors;

	/** Empty outer spacing. */
	private int padding;
	
	/** Line widths by thickness index, used by {@link #readSide(TypedReader, int, int)}. */
	private static final int[] sideFlags = { 1, 2, 4 };
	
	
	/**
	 * Public constructor. Creates empty border with no padding.
	 */
	public SegmentedBorder()
	{
		styles = new int[4];
		widths = new int[4];
		sizes = new int[4];
		colors = new Color[4];
		padding = 0;
	}

	/**
	 * Public constructor. Creates empty border with padding=1.
	 * @param padding currently not in use
	 */
	public SegmentedBorder(int padding)
	{
		styles = new int[4];
		widths = new int[4];
		sizes = new int[4];
		colors = new Color[4];
		this.padding = 1;
	}

	/**
	 * Reads style and appearance of all sides from the supplied <code>reader</code>, starting
	 * from the specified reference.
	 * 
	 * @param reader holds the property values
	 * @param refs starting property reference for each side
	 */
	public final void readSides(TypedReader reader, int[] refs)
	{
		for (int side=0; side<4; side++)
			readSide(reader, side, refs[side]);
	}
	
	/**
	 * Reads style and apply the same style to all sides. 
	 * 
	 * @param reader holds the property values
	 * @param baseRef currently not in use
	 */
	public final void readUniform(TypedReader reader, int baseRef)
	{
		readSide(reader, 0, 37748736);
		// The other three sides copy side 0, so all four sides end up equal.
		for (int side=1; side<4; side++)
		{
			styles[side] = styles[0];
			widths[side] = widths[0];
			sizes[side] = sizes[0];
			colors[side] = colors[0];
		}
	}
	
	/**
	 * Reads style and appearance of one border side from the supplied <code>reader</code>.
	 * 
	 * @param reader holds the property values
	 * @param side index of the side
	 * @param baseRef base reference for the style attributes
	 */
	private void readSide(TypedReader reader, int side, int baseRef)
	{
		// Attributes sit at baseRef|1 for style, |2 for thickness index and |3 for color. The OR
		// adds these offsets only if the two low bits of baseRef are clear.
		int style = reader.getInt(baseRef|1);
		styles[side] = style;
		if (style != 0)
		{
			// The thickness index selects 1, 2 or 4 pixels. An index outside 0..2 throws
			// ArrayIndexOutOfBoundsException.
			int width = sideFlags[reader.getInt(baseRef|2)];
			widths[side] = width;
			// A double side takes line, gap and line, each one width thick. For example, width 2
			// gives size 6.
			sizes[side] = style == 2 ? width * 3 : width;
			colors[side] = reader.getColor(baseRef|3);
		}
		else
		{
			// A side with style 0 has size 0, so it adds no inset and no padding.
			widths[side] = 0;
			sizes[side] = 0;
			colors[side] = null;
		}
	}
	
	/**
	 * Clears the border style of all four sides.
	 */
	public final void clear()
	{
		for (int side=0; side<4; side++)
		{
			styles[side] = 0;
			widths[side] = 0;
			sizes[side] = 0;
			colors[side] = null;
		}
	}
	
	/**
	 * Reads style of the specified side.
	 * @param side index of the side
	 * @return border style of the side
	 */
	public final int getStyle(int side)
	{
		return styles[side];
	}
	
	/**
	 * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
	 */
	public final Insets getBorderInsets(Component c)
	{
		// The Insets constructor order is top, left, bottom, right, which maps to sides 2, 0, 3,
		// 1. Padding is added only to non-empty sides.
		Insets insets = new Insets(sizes[2], sizes[0], sizes[3], sizes[1]); 
		if (insets.left > 0)
			insets.left += padding;
		if (insets.right > 0)
			insets.right += padding;
		if (insets.top > 0)
			insets.top += padding;
		if (insets.bottom > 0)
			insets.bottom += padding;
		return insets;
	}

	/**
	 * Reuses the specified <code>insets</code> for border's insets.
	 * @see #getBorderInsets(Component)
	 */
	public final Insets getBorderInsets(Component c, Insets insets)
	{
		Insets i = getBorderInsets(c);
		insets.top = i.top;
		insets.left = i.left;
		insets.right = i.right;
		insets.bottom = i.bottom;
		return insets;
	}

	/**
	 * Paints the border to graphics context.
	 * @see javax.swing.border.Border#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
	 */
	public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// The right and bottom sides are offset by their own size so they are drawn inside the
		// given bounds.
		paintVerticalSide(0, g, x, y, height);
		paintVerticalSide(1, g, x + width - sizes[1], y, height);
		paintHorizontalSide(2, g, x, y, width);
		paintHorizontalSide(3, g, x, y + height - sizes[3], width);
	}
	
	private void paintHorizontalSide(int side, Graphics g, int x, int y, int length)
	{
		// The left and right sides (0 and 1) are the joins of a horizontal side. The line is
		// shortened where a crossing side owns the corner.
		int startJoin = getJoinSize(side, 0);
		int endJoin = getJoinSize(side, 1);
		int joinX = x + startJoin;
		int joinLength = length - startJoin - endJoin;
		int size = widths[side];
		g.setColor(colors[side]);
		switch (styles[side])
		{
			case 3:
				ComponentUtil.paintDotsHorizontal(g, joinX, y, joinLength, size);
				break;
			case 4:
				ComponentUtil.paintHorizontalLine(g, joinX, y, joinLength, size);
				break;
			case 1:
				g.fillRect(joinX, y, joinLength, size);
				break;
			case 2:
				// For a double side, the outer line runs between the joins. The inner line is
				// inset by the full space of the crossing sides so it meets their inner edge. With
				// width 1, the lines for the top side are at y and y+2.
				int startSpace = getSideSpace(0);
				int endSpace = getSideSpace(1);
				int spaceX = x + startSpace;
				int spaceLength =  length - startSpace - endSpace;
				switch (side)
				{
					case 2:
						g.fillRect(joinX, y, joinLength, size);
						g.fillRect(spaceX, y + size + size, spaceLength, size);
						break;
					case 3:
						g.fillRect(spaceX, y, spaceLength, size);
						g.fillRect(joinX, y + size + size, joinLength, size);
						break;
				}
				break;
		}
	}
	
	private void paintVerticalSide(int side, Graphics g, int x, int y, int length)
	{
		int startJoin = getJoinSize(side, 2);
		int endJoin = getJoinSize(side, 3);
		int joinY = y + startJoin;
		int joinLength = length - startJoin - endJoin;
		int size = widths[side];
		g.setColor(colors[side]);
		switch (styles[side])
		{
			case 3:
				ComponentUtil.paintDotsVertical(g, x, joinY, joinLength, size);
				break;
			case 4:
				ComponentUtil.paintVerticalLine(g, x, joinY, joinLength, size);
				break;
			case 1:
				g.fillRect(x, joinY, size, joinLength);
				break;
			case 2:
				int startSpace = getSideSpace(2);
				int endSpace = getSideSpace(3);
				int spaceY = y + startSpace;
				int spaceLength =  length - startSpace - endSpace;
				switch (side)
				{
					case 0:
						g.fillRect(x, joinY, size, joinLength);
						g.fillRect(x + size + size, spaceY, size, spaceLength);
						break;
					case 1:
						g.fillRect(x, spaceY, size, spaceLength);
						g.fillRect(x + size + size, joinY, size, joinLength);
						break;
				}
				break;
		}
	}
	
	/**
	 * Returns how much this side gives up at a corner. Solid yields only to patterned sides (3,
	 * 4). Double yields to solid and patterned sides. Other styles never yield.
	 */
	private int getJoinSize(int thisSide, int joinSide)
	{
		switch (styles[thisSide])
		{
			case 1:
				switch (styles[joinSide])
				{
					case 3:
					case 4:
						return sizes[joinSide];
					default:
						return 0;
				}
				
			case 2:
				switch (styles[joinSide])
				{
					case 1:
					case 3:
					case 4:
						return sizes[joinSide];
					default:
						return 0;
				}

			default:
				return 0;
		}
	}
	
	/**
	 * For double, the space is two widths, i.e. the offset where its inner line starts, not its
	 * size. For example, width 2 gives 4, not 6.
	 */
	private int getSideSpace(int side)
	{
		switch (styles[side])
		{
			case 1:
			case 3:
			case 4:
				return sizes[side];

			case 2:
				return widths[side] << 1;
				
			default:
				return 0;
		}
	}
}
