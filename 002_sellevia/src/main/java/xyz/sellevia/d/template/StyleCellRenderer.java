/*
 * Renders the first (style name) column with the inherited truncating renderer. The cell is shown
 * disabled when the style override in that row is disabled, so both style columns grey out
 * together.
 */
package xyz.sellevia.d.template;

import java.awt.Component;

import javax.swing.JTable;

import xyz.sellevia.renderer.TruncatingCellRenderer;
import xyz.sellevia.element.StyleOverride;

/**
 * Table cell renderer for the style column
 */
final class StyleCellRenderer extends TruncatingCellRenderer {
    /**
     * Panel whose overrides vector is read by row index when each cell is drawn.
     */
    private StyleOverridesPanel owner;

    // ----------
    StyleCellRenderer(StyleOverridesPanel owner, boolean center) {
        super(center);
        this.owner = owner;
    }


    /**
     * Gets a component for rendering the style column,
     * shown disabled when the override is disabled
     */
    public final Component getTableCellRendererComponent(
                                JTable table,
                                Object value,
                                boolean isSelected,
                                boolean hasFocus,
                                int row,
                                int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected,
                                                          hasFocus, row, column);
        // Same lookup as the override column: the table row must match the index in
        // owner.overrides one to one.
        StyleOverride item = (StyleOverride) owner.overrides.get(row);
        // Enablement is reset on every call so that reused renderer state cannot carry over from
        // another row.
        setEnabled(!item.isDisabled());
        return c;
    }


}
