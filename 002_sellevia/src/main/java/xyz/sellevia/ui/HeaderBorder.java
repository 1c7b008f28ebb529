/*
 * Draws the bevel around the header's left margin panel: a top line in the frame's highlight
 * color, and right and bottom lines in its shadow color, matching the 1,0,1,1 insets.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.util.InsetsBorder;

final class HeaderBorder extends InsetsBorder
{
	private BlockHeader	header;
	
	HeaderBorder(BlockHeader header)
	{
		super(new Insets(1,0,1,1));
		this.header = header;
	}

	@Override
	public final void	paintBorder(Component c, Graphics g,
					int x, int y, int w, int h)
	{
		g.translate(x, y);
		
		g.setColor(header.context.config.highlightColor);
		g.drawLine(0,0,w-1,0);

		g.setColor(header.context.config.shadowColor);
		g.drawLine(w-1,0,w-1,h-1);
		g.drawLine(0,h-1,w-1,h-1);
		
		g.translate(-x, -y);
	}
}
