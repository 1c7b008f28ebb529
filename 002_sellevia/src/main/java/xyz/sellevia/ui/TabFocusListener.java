package xyz.sellevia.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Clears the selection of the selected tab of a
 * <code>TemplateFrame</code> when the focus is gained.
 */
final class TabFocusListener
    extends FocusAdapter {
        private TemplateFrame frame;

        TabFocusListener(TemplateFrame frame) {
            this.frame = frame;
        }

        @Override
        public final void focusGained(FocusEvent ev) {
            SectionPane scroll = (SectionPane) frame.tabs
                    .getSelectedComponent();
            // Null when no tab is open.
            if (scroll != null)
                scroll.setSelected(null);
    }
}
