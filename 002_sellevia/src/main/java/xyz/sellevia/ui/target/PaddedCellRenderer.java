/*
 * Renders the key tables' string cells as default text with 2 px of empty padding on the left and
 * right.
 */
package xyz.sellevia.ui.target;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

final class PaddedCellRenderer extends DefaultTableCellRenderer {

	private Border border;
	
	PaddedCellRenderer(KeyListPanel owner) {
		border = BorderFactory.createEmptyBorder(0, 2, 0, 2);
	}
	
	public final Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent c = (JComponent)super.getTableCellRendererComponent(
				table, value, isSelected, false, row, column);
		// DefaultTableCellRenderer sets its own border on each call, so the shared padding border
		// has to be put back every time.
		c.setBorder(border);
		return c;
	}
	
}
