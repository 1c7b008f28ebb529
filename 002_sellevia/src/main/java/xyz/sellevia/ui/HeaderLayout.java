/*
 * Lays out a header's title and subtitle as a BorderLayout would, except that a title wider than
 * the space inside the insets takes all of that space and the subtitle is squeezed to zero width.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 *	Specialized layout for header section.
 **/

final class HeaderLayout extends BorderLayout 
{
// Attributes:

	private BlockHeader	header;
	
// Constructor:

	HeaderLayout(BlockHeader header, int axis, int margin)
	{
		super(1, 0);
		this.header = header;
		
	} // HeaderLayout

// LayoutManager implementation:

	@Override
	public final void	layoutContainer(Container parent)
	{
		synchronized(parent.getTreeLock())
		{
			Insets	insets;
			int		avwidth;
			Dimension	d;
			
			insets = parent.getInsets();
			avwidth = parent.getWidth() - (insets.left + insets.right);
			
			d = header.titleLabel.getPreferredSize();
			
			if(d.width <= avwidth)
			{
				// Can safely use parent's method
				
				super.layoutContainer(parent);
				return;
			}
			
			// With 120 px of room and a 180 px title, the title gets 120 px and the subtitle
			// starts at the left inset plus 120, with width 0.
			header.titleLabel.setSize(avwidth, d.height);
			header.titleLabel.setLocation(insets.left, insets.top);
			
			header.subtitleLabel.setSize(0, d.height);
			header.subtitleLabel.setLocation(insets.left + avwidth, insets.top);
			
		} // sync
		
	} // layoutContainer

} // HeaderLayout
