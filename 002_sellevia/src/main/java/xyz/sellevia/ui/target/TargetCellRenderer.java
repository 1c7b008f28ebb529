/*
 * Draws each cell of the targets table through TableCellRendererPanel and renders rows of disabled
 * targets with a disabled component.
 */
package xyz.sellevia.ui.target;

import java.awt.Component;

import javax.swing.JTable;

import xyz.sellevia.element.HyperTarget;
import xyz.sellevia.renderer.TableCellRendererPanel;

/**
 * Renders the table cell of the "HyperTargets" panel.
 *
 */
final class TargetCellRenderer extends TableCellRendererPanel {

    private HyperTargetPanel panel;

    TargetCellRenderer(HyperTargetPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public final Component getTableCellRendererComponent(JTable table,
            Object objValue, boolean isSelected, boolean hasFocus, int row, int column) {

        // Column 2, the condition icon, gets spacing 1; the others get 0.
        int spacing = (column == 2) ? 1 : 0;
        this.setSpacing(spacing);

        // hasFocus is always passed on as false.
        Component comp = super.getTableCellRendererComponent(table, objValue, isSelected, false, row, column);

        // apply disabled state
        HyperTarget target = (HyperTarget) panel.targets.get(row);
        comp.setEnabled(!target.isDisabled());

        return comp;
    }
}
