/*
 * Runnable that scrolls a component to make a rectangle visible; ComponentUtil posts it to the
 * event queue so it runs later.
 */
package xyz.sellevia.renderer;

import java.awt.Rectangle;

import javax.swing.JComponent;

final class RectScroller implements Runnable
{
    private JComponent component;
    private Rectangle  rectangle;

    RectScroller(JComponent component, Rectangle rectangle) {
        this.component = component;
        this.rectangle = rectangle;
    }

    @Override
    public final void run() {
        component.scrollRectToVisible(rectangle);
    }
}
