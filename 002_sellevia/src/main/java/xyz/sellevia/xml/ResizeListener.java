/*
 * Keeps the owner's window from being shorter than its minimum height: after each resize, a window
 * that is too short is set back to that height and keeps its new width.
 */
package xyz.sellevia.xml;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeListener extends ComponentAdapter {

    private XmlGenerator owner;

    ResizeListener(XmlGenerator owner) {
        this.owner = owner;
    }

    @Override
    public final void componentResized(ComponentEvent e) {
        Dimension newSize = owner.window.getSize();
        int minHeight = owner.window.getMinimumSize().height;
        if (newSize.height < minHeight) {
            owner.window.setSize(newSize.width, minHeight);
        }
    }
}
