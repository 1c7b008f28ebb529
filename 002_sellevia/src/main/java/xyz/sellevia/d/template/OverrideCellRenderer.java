/*
 * Renders the override-style column. The inherited renderer builds the cell, and the cell is then
 * shown disabled when the style override for that row is disabled. The item is looked up by row
 * index in the owning panel's override list.
 */
package xyz.sellevia.d.template;

import java.awt.Component;

import javax.swing.JTable;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.ItemTableCellRenderer;
import xyz.sellevia.element.StyleOverride;

/**
 * Table cell renderer for the overriding style column
 */
final class OverrideCellRenderer extends ItemTableCellRenderer {
    /**
     * Panel whose overrides vector supplies the item for each rendered row.
     */
    private StyleOverridesPanel owner;


    // ----------
    OverrideCellRenderer(StyleOverridesPanel owner, TemplateFrame app, boolean center) {
        super(app, center);
        this.owner = owner;
    }


    /**
     * Gets a component for rendering the overriding style column,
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
        // The row index goes straight into owner.overrides, so the table rows must stay in the
        // same order as that vector, with no sorting or filtering in between.
        StyleOverride item = (StyleOverride) owner.overrides.get(row);
        // Enablement is set again for every cell, so a renderer reused for another row never keeps
        // the previous row's disabled look.
        setEnabled(!item.isDisabled());
        return c;
    }


}
