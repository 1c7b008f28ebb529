package xyz.sellevia.ui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import xyz.sellevia.renderer.ComponentUtil;

/**
 * A horizontal line that separates row-panels in an area-panel.
 */

final class SeparatorLine
    extends JComponent {

    // ORIENTATION
    private int position;

    // INTERNAL STATE
    private boolean visible = false;

    // REFERENCES
    private AreaRowPanel owner;


    /**
     * Constructs a horizontal delineator.
     *
     * @param owner Panel the line belongs to.
     * @param position 0 = line drawn at the lower pixel row; 1 = line drawn at the upper pixel row.
     */

    SeparatorLine (final AreaRowPanel owner, final int position) {
        super();
        this.owner = owner;
        this.position = position;
    }


    /**
     * Returns a height of two pixels when the separator is to be shown, otherwise zero.
     * Whether it is shown depends on the layout kind of the owner, the position of the line
     * and whether the owner's content height leaves room for it.
     *
     * @return Preferred size of the separator.
     */

    public final Dimension getPreferredSize() {
        // Computing the preferred size also sets the visible flag that paintComponent reads, so
        // visibility follows the most recent layout pass.
        visible = false;
        if (owner.contentHeight > 0) {
            switch (owner.form.getVerticalAlign()) {
                // Kind 2 shows only the upper line. Example: a content height of 10 needs a
                // trailing width above 13.
                case 2 : visible = position == 1 && owner.contentHeight + 2 + 1 < owner.host.getTrailingWidth(); break;
                case 3 : visible = position == 0 && owner.contentHeight + 2 + 1 < owner.host.getTrailingWidth(); break;
                // Kind 4 shows both lines and needs six extra pixels; a content height of 10 needs
                // a trailing width above 16. Other kinds show no line.
                case 4 : visible = owner.contentHeight + 2 + 2 + 2 < owner.host.getTrailingWidth(); break;
            }
        }

        return new Dimension(0, visible ? 2 : 0);
    }


    /**
     * Renders the horizontal delineator if it is visible.
     *
     * @param gc Graphics context for drawing the component.
     */

    protected final void paintComponent (final Graphics gc) {
        if (visible) {
            gc.setColor(owner.rowColor);
            // Within the two-pixel height, position 0 draws at y = 1 (the lower row) and position
            // 1 at y = 0.
            ComponentUtil.paintDashedHorizontal(gc, 0, position == 0 ? 1 : 0, getSize().width, 1);
        }
    }

}
