/*
 * Runs on each selection change of frame.tabs; the selected component is cast to SectionPane, so
 * every tab must hold one, and when no tab is selected nothing is cleared.
 */
package xyz.sellevia.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Clears the selection of the newly selected tab of a
 * <code>TemplateFrame</code>.
 */
final class TabChangeListener
    implements ChangeListener {

        private TemplateFrame frame;

        TabChangeListener(TemplateFrame frame) {
            this.frame = frame;
        }

        @Override
        public final void stateChanged(final ChangeEvent ev) {
            SectionPane scroll = (SectionPane) frame.tabs
                    .getSelectedComponent();
            if (scroll != null)
                scroll.setSelected(null);
        }
}
