package xyz.sellevia.ui.target;

import java.awt.event.KeyEvent;

import javax.swing.JButton;

/**
 * A button that forwards its key events to the panel's popup menu while that menu is visible.
 *
 */
final class KeyForwardButton extends JButton {

    private HyperTargetPanel panel;

    KeyForwardButton(HyperTargetPanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    /**
     * While the pattern popup is visible, keys go to the popup instead of the button, so the menu
     * can be navigated while focus stays on the button.
     */
    @Override
    protected final void processKeyEvent(KeyEvent e) {
        if (panel.popup.isVisible()) {
            panel.popup.processKeyEvent(e);
        } else {
            super.processKeyEvent(e);
        }
    }
}
