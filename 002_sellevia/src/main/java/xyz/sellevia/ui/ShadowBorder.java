/*
 * Paints a bevelled frame around a component: an outer two-pixel bevel, a 3-pixel band in the fill
 * colour, and an inner bevel, each drawn after moving the Graphics origin inward.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.util.InsetsBorder;

final class ShadowBorder extends InsetsBorder {

	ShadowBorder(AreaScrollView owner, Insets paddings, Color shadowColor, Color darkShadowColor, Color lightColor, Color fillColor) {
		super(paddings);
		this.darkColor = shadowColor;
		this.lightColor = darkShadowColor;
		this.midColor = lightColor;
		this.fillColor = fillColor;
	}

	@Override
	public final void paintBorder(Component c, Graphics g, int dx, int dy, int width, int height) {
		// paint border
		g.translate(dx, dy);
		g.setColor(this.darkColor);
		g.drawLine(0, 0, width - 1, 0);
		g.drawLine(0, 0, 0, height - 1);
		g.setColor(this.lightColor);
		g.drawLine(1, height - 1, width - 1, height - 1);
		g.drawLine(width - 1, 1, width - 1, height - 1);

		// Each step moves the origin and shrinks width and height; e.g. 100 wide becomes 98 after
		// the outer frame, 97 before the padding and 91 inside it.
		g.translate(1, 1);
		width -= 2; height -= 2;
		g.setColor(this.midColor);
		g.drawLine(0, 0, width - 1, 0);
		g.drawLine(0, 0, 0, height - 1);

		g.translate(1, 1);
		width--; height--;

		// paint paddings
		int paddingWidth = 3;
		g.setColor(this.fillColor);
		g.fillRect(0, 0, width, paddingWidth);
		g.fillRect(0, (height + 0 - paddingWidth), width, paddingWidth);
		g.fillRect(0, 0, paddingWidth, height);
		g.fillRect(0 + width - paddingWidth, 0, paddingWidth, height);

		g.translate(paddingWidth, paddingWidth);
		width -= (2 * paddingWidth); height -= (2 * paddingWidth);
		g.setColor(this.lightColor);
		g.drawLine(0, 0, width - 2, 0);
		g.drawLine(0, 0, 0, height - 2);

		g.setColor(this.midColor);
		g.drawLine(0, height - 1, width - 1, height - 1);
		g.drawLine(width - 1, 0, width - 1, height - 1);

		g.setColor(this.darkColor);
		g.drawLine(0, height - 2, width - 2, height - 2);
		g.drawLine(width - 2, 0, width - 2, height - 2);

		// Undoes the three translations (dx+1+1+3 in each direction) so the Graphics origin is
		// back where it was.
		g.translate(-dx - paddingWidth - 2, -dy - paddingWidth - 2);
	}

    private Color darkColor;
    private Color lightColor;
    private Color midColor;
    private Color fillColor;
}
