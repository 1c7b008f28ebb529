/*
 * Draws and edits the default column as a centered check box, with one instance acting as the
 * renderer and another as the editor. Both look up the row through the inspector's model by its
 * visible index. The editor ends its edit as soon as the box is clicked, and getItem tells which
 * row the last edit was for.
 */
package xyz.sellevia.util.inspector;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer or editor (one instance each) of the default column: a check box that is set
 * while the row shows its default value.
 */
final class DefaultColumnCell extends AbstractCellEditor
		implements TableCellRenderer, TableCellEditor {

	private PropertyInspector inspector;
	private JCheckBox box = new JCheckBox();
	private PropertyItem item;

	DefaultColumnCell(PropertyInspector inspector, boolean renderer) {
		this.inspector = inspector;
		box.setHorizontalAlignment(SwingConstants.CENTER);
		// Only the editor listens, so a click stops editing at once and the toggled state reaches
		// getCellEditorValue without a further click.
		if (!renderer)
			box.addActionListener(e -> stopCellEditing());
	}

	final PropertyItem getItem() {
		return item;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		PropertyItem rowItem = inspector.model.getVisibleRow(row);
		// The box is ticked while the row shows its default, and greyed out for a row that is not
		// visible.
		box.setSelected(rowItem.isDefaultShown());
		box.setEnabled(rowItem.isVisible());
		box.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return box;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The row is kept so that getItem can name it after the edit stops.
		item = inspector.model.getVisibleRow(row);
		box.setSelected(item.isDefaultShown());
		box.setBackground(table.getSelectionBackground());
		return box;
	}

	@Override
	public Object getCellEditorValue() {
		return Boolean.valueOf(box.isSelected());
	}
}
