/*
 * Lays a ParagraphPane's children out like text, left to right in rows that wrap at the pane's
 * content width, with hgap between members and vgap between rows. layoutContainer sizes each
 * member to its preferred size, clipped to that width, and hands each finished row to placeRow,
 * which shifts the row for the alignment. computeSize repeats the same wrapping to report a height
 * and always reports the given width plus insets as the width.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

final class WrapLayout implements LayoutManager
{
	private ParagraphPane container;
	/**
	 * 0 is left, 1 centre and 2 right; any other value places rows as 0 does.
	 */
	private int alignment;
	private int hgap;
	private int vgap;

	//------------------------------------------

	WrapLayout(ParagraphPane container, int hgap, int vgap)
	{
		this.alignment = 0;
		this.container = container;
		this.hgap = hgap;
		this.vgap = vgap;
	}

	//------------------------------------------

	final void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	//------------------------------------------

	/**
	 * Computes the size of the wrapped rows within the given width.
	 * 
	 * @param preferred preferred (true) or minimal (false) size
	 */
	private Dimension computeSize(Container target, boolean preferred, final int width)
	{
		synchronized(target.getTreeLock())
		{
			int x = 0, y = 0, rowHeight = 0,
				nMembers = target.getComponentCount();

			for(int i = 0; i < nMembers; i++)
			{
				if(i > 0) x += hgap;

				Component member = target.getComponent(i);
				Dimension dim = preferred ? member.getPreferredSize() : member.getMinimumSize();

				x += dim.width;
				// Wraps once the running width, gap included, passes the limit. E.g. width 100,
				// hgap 5, widths 40, 40, 40: 40, then 85, then 130, which starts a second row.
				if(x > width)
				{
					if(y > 0) y += vgap;

					y += rowHeight;
					x = dim.width;
					rowHeight = dim.height;
				}
				else
				{
					if(rowHeight < dim.height) rowHeight = dim.height;
				}
			}

			// Adds the last row, which the loop never closes.
			if(y > 0) y += vgap;
			y += rowHeight;

			Insets insets = target.getInsets();
			return new Dimension(
				width + insets.left + insets.right, y + insets.top + insets.bottom);
		}
	}

	//------------------------------------------

	public final Dimension preferredLayoutSize(Container target)
	{
		return computeSize(target, true, container.getContentWidth());
	}

	public final Dimension preferredSizeWithin(Container target, int width)
	{
		return computeSize(target, true, width);
	}

	//------------------------------------------

	public final Dimension minimumLayoutSize(Container target)
	{
		return computeSize(target, false, container.getContentWidth());
	}

	//------------------------------------------

	private void placeRow(Container target, int x, int y, int freeSpace, int first, int last)
	{
		synchronized(target.getTreeLock())
		{
			switch(alignment)
			{
			case 1: x += freeSpace/2; break;
			case 2: x += freeSpace;   break;
			}

			for(int i = first; i < last; i++)
			{
				Component member = target.getComponent(i);
				member.setLocation(x, y);
				// Relies on the width that layoutContainer set before calling here.
				x += member.getWidth() + hgap;
			}
		}
	}

	//------------------------------------------

	public final void layoutContainer(Container target)
	{
		synchronized(target.getTreeLock())
		{
			int width = container.getContentWidth(), x = 0;
			Insets insets = target.getInsets();
			int y = insets.top, rowWidth = 0, height = 0, first = 0;
			int nMembers = target.getComponentCount();

			for(int i = 0; i < nMembers; i++)
			{
				Component member = target.getComponent(i);
				Dimension dim = member.getPreferredSize();
				
				// A member wider than the row is narrowed to fit it.
				int dimWidth = Math.min(dim.width, width);

				member.setSize(dimWidth, dim.height);

				if(rowWidth != 0)
				{
					// When the member would overflow, the row so far is placed with its leftover
					// width as free space, and the member starts a new row.
					if((rowWidth + hgap + dimWidth) > width)
					{
						placeRow(target, insets.left, y, width-rowWidth, first, i);

						rowWidth = dimWidth;
						y += height + vgap;

						height = dim.height;
						first = i;
						continue;
					}
					else if(rowWidth > 0)
						rowWidth += hgap;
				}

				rowWidth += dimWidth;
				if(height < dim.height) height = dim.height;				
			}

			placeRow(target, insets.left, y, width-rowWidth, first, nMembers);
		}
	}

	//------------------------------------------
	
	public final void addLayoutComponent(String name, Component comp) {}

	public final void removeLayoutComponent(Component comp) {}
}
