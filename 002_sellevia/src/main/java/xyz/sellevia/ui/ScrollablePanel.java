/*
 * Swing panel meant as a JScrollPane view: its width always follows the viewport, and its height
 * stretches to fill the viewport until the content is taller, after which it scrolls.
 */
package xyz.sellevia.ui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

final class ScrollablePanel extends JPanel
    implements Scrollable {

    public ScrollablePanel(LayoutManager mgr) {
        super(mgr);
    }

    @Override
    public final Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public final int getScrollableUnitIncrement(Rectangle rect, int orientation,
        int direction) {

        // Arrow scrolling moves 8 vertically and 4 horizontally.
        return orientation == SwingConstants.VERTICAL ? 8 : 4;
    }


    @Override
    public final int getScrollableBlockIncrement(
        Rectangle rect, int orientation, int direction) {

        // A block step moves one visible page.
        return orientation == SwingConstants.VERTICAL ? 
            rect.height : rect.width;
    }


    @Override
    public final boolean getScrollableTracksViewportWidth() {
        return true;
    }

    @Override
    public final boolean getScrollableTracksViewportHeight() {

        Container parent = getParent();
        if (parent instanceof JViewport) {
            return getPreferredSize().height < 
                ((JViewport) parent).getExtentSize().height;
        }
        // Outside a JViewport the height is never stretched.
        return false;
    }
}
