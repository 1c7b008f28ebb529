/*
 * Draws boolean key cells with the table's stock boolean renderer, but the cells are enabled only
 * while the owning panel's canEdit returns true.
 */
package xyz.sellevia.ui.target;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import xyz.sellevia.api.flexquery.ValueTypes;

final class EnabledCellRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;
	private KeyListPanel panel;
	
	EnabledCellRenderer(KeyListPanel owner) {
		this.panel = owner;
		this.delegate = panel.table.getDefaultRenderer(ValueTypes.BOOLEAN);
	}
	
	public final Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// Focus is passed as false so the delegate never draws a focus border on a boolean cell.
		JComponent c = (JComponent)delegate.getTableCellRendererComponent(
				table, value, isSelected, false, row, col);
		c.setEnabled(panel.canEdit());
		return c;
	}
	
}
