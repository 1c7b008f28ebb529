package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.util.InsetsBorder;

/**
 * A custom border that draws a highlight rectangle around the panel while its host is active.
 */

final class HighlightBorder
    extends InsetsBorder {

    private AreaRowPanel owner;


    /**
     * Constructs a custom border.
     *
     * @param owner Panel to render.
     * @param insets Insets of the border.
     */

    HighlightBorder (final AreaRowPanel owner, final Insets insets) {
        super(insets);
        this.owner = owner;
    }


    /**
     * Renders a hairline border around the component if the host is active.
     *
     * @param c Component that is the client of this border.
     * @param g Graphics context.
     * @param x Horizontal position of the painted border.
     * @param y Vertical position of the painted border.
     * @param width Width of the painted border.
     * @param height Height of the painted border.
     */

    public final void paintBorder (final Component c, final Graphics g,
        final int x, final int y, final int width, final int height) {
        // Draws nothing while the host is inactive; the color is read from the config on every
        // paint.
        if (owner.host.isActive()) {
            g.setColor(owner.host.getContext().config.highlightColor);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

}
