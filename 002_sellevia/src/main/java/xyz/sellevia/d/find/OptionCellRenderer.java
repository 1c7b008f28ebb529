/*
 * List cell renderer for the search option combos that draws wildcard template keys outlined
 * through a styled label UI.
 */
package xyz.sellevia.d.find;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import xyz.sellevia.api.template.TemplateKey;
import xyz.sellevia.util.StyledLabelUI;

final class OptionCellRenderer extends DefaultListCellRenderer {

    /**
     * One UI instance serves every cell, so its outline state is set again on each call.
     */
    private StyledLabelUI cellUI = null;

    OptionCellRenderer() {
        cellUI = new StyledLabelUI();
        setUI(cellUI);
    }

    @Override
    public final Component getListCellRendererComponent(
        JList list, Object value, int index, boolean selected,
        boolean hasFocus) {

        if (value == null || value.toString().length() == 0) {
            // A single space keeps an empty or null entry at the height of one line of text
            // instead of collapsing the row.
            value = " ";
        }
        super.getListCellRendererComponent(list, value, index,
            selected, hasFocus);
        if (value instanceof TemplateKey) {
            TemplateKey key = (TemplateKey)value;
            cellUI.setOutlined(key.isWildcard());
        } else {
            // Resets the outline left from the previous cell, since this renderer is reused for
            // every row.
            cellUI.setOutlined(false);
        }
        return this;
    }
}
