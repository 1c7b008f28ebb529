/*
 * Runnable that requests focus for one component; ComponentUtil posts it to the event queue.
 */
package xyz.sellevia.renderer;

import javax.swing.JComponent;

final class FocusRequester implements Runnable
{
    private JComponent component;

    FocusRequester(JComponent component) {
        this.component = component;
    }

    @Override
    public final void run() {
        component.requestFocus();
    }
}
