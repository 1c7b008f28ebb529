package xyz.sellevia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * @see xyz.sellevia.util.InsetsBorder
 */
public final class ColoredBevelBorder extends InsetsBorder {
    /**
     * 0 paints the highlight on the top and left edges and the shadow on the bottom and right; any
     * other value swaps the two colors.
     */
    private int bevelType;

    // Colors overriding the system defaults, or null:
    private Color highlightColor = null;
    private Color shadowColor    = null;

	/**
	 * Creates a beveled border of the specified type using the default (system)
	 * highlight and shadow colors.
	 */
	public ColoredBevelBorder(int bevelType) {
        // One-pixel insets on every side match the single-pixel lines drawn by paintBorder.
        super(new Insets(1, 1, 1, 1));
        this.bevelType = bevelType;
	}

	/**
	 * Creates a lowered beveled border using specified highlight and shadow colors.
	 * The bevel type argument is not used.
	 */
	public ColoredBevelBorder(int bevelType, Color highlightColor, Color shadowColor) {
        // Always builds type 1, so the bevelType argument is ignored and the shadow color is drawn
        // on the top and left edges.
        this(1);

		this.highlightColor = highlightColor;
		this.shadowColor = shadowColor;
	}

	/**
     * Paints ColoredBevelBorder.
	 *
	 * @param    c component to draw the border for
	 * @param    g graphics to be used
	 * @param    x x coordinate for the top left corner of the border
	 * @param    y y coordinate for the top left corner of the border
	 * @param    width width of the border
	 * @param    height height of the border
	 */
	@Override
	public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        if(bevelType == 0) {
            Color topColor  = getHighlightColor(c);
            Color sideColor = getShadowColor(c);

            int w = width, h = height,
                l = x, t = y;
            // Shifts the origin so the edges are drawn at 0..w-1 and 0..h-1.
            g.translate(l, t);

            // Draw top edge:
            //
            g.setColor(topColor);
            g.drawLine(0, 0, w-1, 0);
            // Draw left edge:
            //
            g.drawLine(0, 0, 0, h-1);

            // Bottom and right are drawn last, so the top-right and bottom-left corner pixels take
            // this second color.
            g.setColor(sideColor);
            // Draw bottom edge:
            //
            g.drawLine(0, h-1, w-1, h-1);
            // Draw right edge:
            //
            g.drawLine(w-1, 0, w-1, h-1);

            // Restores the caller's origin; the Graphics is shared with the rest of the paint
            // pass.
            g.translate(-l, -t);
        } else {
            Color topColor  = getHighlightColor(c);
            Color sideColor = getShadowColor(c);

            int w = width, h = height,
                l = x, t = y;
            g.translate(l, t);

            // Draw top edge:
            //
            g.setColor(sideColor);
            g.drawLine(0, 0, w-1, 0);
            // Draw left edge:
            //
            g.drawLine(0, 0, 0, h-1);

            g.setColor(topColor);
            // Draw bottom edge:
            //
            g.drawLine(0, h-1, w-1, h-1);
            // Draw right edge:
            //
            g.drawLine(w-1, 0, w-1, h-1);

            g.translate(-l, -t);
        }
	}

	/**
	 * Returns the border highlight color (brightest accent area).
     * Overrides method in InsetsBorder.
	 */
	@Override
	public final Color getHighlightColor(Component c) {
		// With no color given, falls back to the color InsetsBorder derives for the component.
		return (highlightColor != null) ? highlightColor : super.getHighlightColor(c);
	}

	/**
	 * Returns the border shadow color (darkest shade in border).
     * Overrides method in InsetsBorder.
	 */
	@Override
	public final Color getShadowColor(Component c) {
		return (shadowColor != null) ? shadowColor : super.getShadowColor(c);
	}
}
