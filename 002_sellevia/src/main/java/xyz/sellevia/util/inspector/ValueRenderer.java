package xyz.sellevia.util.inspector;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the value column through the CellRenderer the inspector picks for each row.
 */
final class ValueRenderer implements TableCellRenderer {

	private PropertyInspector inspector;

	ValueRenderer(PropertyInspector inspector) {
		this.inspector = inspector;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		PropertyItem item = inspector.model.getVisibleRow(row);
		Component c = rendererFor(item).getRendererComponent(item, isSelected);
		if (isSelected) {
			c.setForeground(table.getSelectionForeground());
			c.setBackground(table.getSelectionBackground());
		}
		else {
			// A row that shows its default is drawn in gray.
			c.setForeground(item.isDefaultShown() ? Color.gray : inspector.getTextColor());
			Color alternate = inspector.getAlternateColor();
			c.setBackground(alternate != null && row % 2 == 1 ? alternate : table.getBackground());
		}
		c.setEnabled(item.isVisible() && !item.isNoValue());
		if (c instanceof JComponent)
			((JComponent) c).setBorder(hasFocus ? inspector.border : null);
		return c;
	}

	/**
	 * The width the value of the item needs.
	 */
	final int measureWidth(PropertyItem item) {
		return rendererFor(item).getRendererComponent(item, false)
			.getPreferredSize().width;
	}

	/**
	 * A group row has no attribute: as in getEditorFor, an untyped row takes the TypeDefaults cell.
	 */
	private CellRenderer rendererFor(PropertyItem item) {
		return item.isTyped() ? inspector.getRendererFor(item) : (CellRenderer) inspector.getEditorFor(item);
	}
}
