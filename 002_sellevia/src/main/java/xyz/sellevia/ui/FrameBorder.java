/*
 * Border for a ParagraphPane: a side whose content-border style is 0 gets a 2-pixel inset and a
 * 1-pixel line in the configured border colour, and any other side gets a blank 1-pixel inset.
 * paintBorder reads the widths that getBorderInsets stored, so it draws nothing until the insets
 * have been computed.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import xyz.sellevia.util.InsetsBorder;

final class FrameBorder extends InsetsBorder
{
	private int left, right, top, bottom;
	private ParagraphPane owner;
	
	public FrameBorder(ParagraphPane owner)
	{
		this.owner = owner;
	}

	public final Insets getBorderInsets(Component c)
	{
		// a side without a border style gets a double-width inset
		left = (owner.contentBorder.getStyle(0) == 0 ? 2 : 1);
		right = (owner.contentBorder.getStyle(1) == 0 ? 2 : 1);
		top = (owner.contentBorder.getStyle(2) == 0 ? 2 : 1);
		bottom = (owner.contentBorder.getStyle(3) == 0 ? 2 : 1);
		
		return new Insets(top, left, bottom, right);
	}

	public final void paintBorder(Component c, Graphics g, final int x1, final int y1, final int w, final int h)
	{
		g.setColor(owner.getContext().config.borderColor);

		if(top > 1) g.fillRect(x1, y1, w, 1);
		if(bottom > 1) g.fillRect(x1, y1+h-1, w, 1);
		if(left > 1) g.fillRect(x1, y1, 1, h);
		if(right > 1) g.fillRect(x1+w-1, y1, 1, h);
	}
	
}
