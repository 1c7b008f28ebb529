/*
 * Shows a body's separator rows in an inspector and shows the text row only for modes that use it.
 * updateSeparator applies this rule from refreshState, from refresh and after the mode row is
 * edited.
 */
package xyz.sellevia.d.sources;

import xyz.sellevia.element.FrameElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;

/**
 * Dialog page for separator settings.
 */
public final class SeparatorPanel extends StyledElementPanel {

    public SeparatorPanel(TemplateFrame app,
            FrameElement source) {
        // Passes the body and one base property group to the inspector, with no value provider of
        // its own.
        super(app, source.getBody(), null,
                new int[] {
            84934656
        }, null);
        content.setColumnWidths(new int[] {
            240, 360, 60
        });
        setGroup("Separator");
    }

    @Override
    public final String getTabName() {
        return "03101541";
    }

    @Override
    protected final void refreshState() {
        updateSeparator();
    }

    @Override
    public final void onPropertyEdited(PropertyEvent e) {
        super.onPropertyEdited(e);
        if (e.getPropertyId() == 84934657) {
            updateSeparator();
        }
    }

    /**
     * Modes 0, 1 and 3 hide row 84934658 and clear it to the empty string, so a hidden row keeps
     * no text. Any other mode shows the row with its current value. The row must exist, because
     * the result of getRowAt is used directly.
     */
    private void updateSeparator() {
        int mode = content
                .getInt(84934657);
        PropertyItem pi = content.getRowAt(
                84934658);
        switch (mode) {
        case 0:
        case 1:
        case 3:
            pi.setValue(StringUtil.EMPTY);
            pi.setVisible(false);
            pi.fireUpdate();
            break;
        default:
            pi.setVisible(true);
            pi.fireUpdate();
        }
    }

    @Override
    public final void refresh() {
        // Runs before the base refresh so it draws the current visibility.
        updateSeparator();
        super.refresh();
    }
}
