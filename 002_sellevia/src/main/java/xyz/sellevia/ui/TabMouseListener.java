/*
 * Handles mouse input on frame.tabs: the popup trigger opens the frame's tab popup kept on screen,
 * a double left click opens the properties of the selected section's data model, and leaving the
 * tabs clears the status bar.
 */
package xyz.sellevia.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import xyz.sellevia.util.SwingUtils;

/**
 * Mouse listener for the tabs of a <code>TemplateFrame</code>.
 */
final class TabMouseListener extends MouseAdapter {
        private TemplateFrame frame;
        
        TabMouseListener(TemplateFrame frame) {
            this.frame = frame;
        }
        
        private void handlePopup(MouseEvent ev) {
            // Checked on both press and release because platforms differ in which of the two is
            // the popup trigger.
            if (ev.isPopupTrigger()) {
                // A null cursor makes the frame take its parent's cursor again.
                frame.setCursor(null);                

                SwingUtils.showPopupWithinScreen(
                    frame.createTabPopupMenu(),
                    frame.tabs, ev.getX(), ev.getY()
                );
            }
        }
        
        @Override
        public final void mousePressed(MouseEvent ev) {
            handlePopup(ev);
        }
        
        @Override
        public final void mouseReleased(MouseEvent ev) {
            handlePopup(ev);
        }
        
        @Override
        public final void mouseClicked(MouseEvent ev) {
            if (SwingUtilities.isLeftMouseButton(ev) && ev.getClickCount() == 2) {
                SectionPane dv = (SectionPane) frame.tabs
                    .getSelectedComponent();
                if (dv != null)
                    dv.getDataModel().showProperties();
            }
        }
        
        @Override
        public final void mouseExited(MouseEvent ev) {
            frame.statusBar.clearStatus();
        }
    
}
