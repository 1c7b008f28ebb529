package xyz.sellevia.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Shows the heading of the section under the mouse in the status bar
 * of a <code>TemplateFrame</code>.
 */
final class TabMouseMotionListener extends MouseMotionAdapter {

        private TemplateFrame frame;

        TabMouseMotionListener(TemplateFrame frame) {
            this.frame = frame;
        }

        @Override
        public final void mouseMoved(MouseEvent ev) {
            SectionPane sp = TemplateFrame.findSectionAt(frame,
                    ev.getX(), ev.getY());
            // The status is cleared when no section is under the pointer.
            if (sp != null) {
                frame.statusBar.claim(sp.getHeading());
                return;
            }
            frame.statusBar.clearStatus();
        }
}
