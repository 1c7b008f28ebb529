/*
 * Paints the frame around a block header's info panel: top and left edges in the block style's
 * back color, bottom and right edges in its border color, and an inner rectangle in the selection
 * color while the block is selected.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.util.InsetsBorder;

final class BlockBorder extends InsetsBorder
{
	private BlockHeader	header;
	
	BlockBorder(BlockHeader header)
	{
		super(new Insets(2,4,3,3));
		this.header = header;
	}

	@Override
	public final void	paintBorder(Component c, Graphics g,
					int x, int y, int w, int h)
	{
		ThemeStyle	context;
		
		g.translate(x, y);
		context = header.block.getStyle();
		
		g.setColor(context.backColor);
		
		g.drawLine(0,0,0,h-1);
		g.drawLine(0,0,w-1,0);
		
		g.setColor(context.borderColor);
		g.drawLine(w-1,0,w-1,h-1);
		g.drawLine(0,h-1,w-1,h-1);

		if(header.block.isSelected())
		{
			g.setColor(header.context.config.selectionColor);
            final int FOCUS_MARGIN = 6;
			// A 100x19 area gives a rectangle from (2,2) that is 94 wide and 13 high.
			g.drawRect(2,2,w - FOCUS_MARGIN,h - FOCUS_MARGIN);
		}

		g.translate(-x, -y);
	}
}
