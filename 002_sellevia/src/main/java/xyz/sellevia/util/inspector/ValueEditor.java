/*
 * Lets the table edit the value column by handing each edit to the CellEditor the inspector picks
 * for the row. The row is looked up by its visible index, bound to that editor and given its
 * value, and the editor's component is shown in the cell.
 */
package xyz.sellevia.util.inspector;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits the value column through the CellEditor the inspector picks for the edited row.
 */
final class ValueEditor extends AbstractCellEditor implements TableCellEditor {

	private PropertyInspector inspector;
	private PropertyItem item;
	private CellEditor editor;

	ValueEditor(PropertyInspector inspector) {
		this.inspector = inspector;
	}

	final PropertyItem getItem() {
		return item;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		item = inspector.model.getVisibleRow(row);
		editor = inspector.getEditorFor(item);
		editor.bindRow(item);
		editor.setValue(item.getValue());
		return editor.getEditorComponent();
	}

	@Override
	public Object getCellEditorValue() {
		return editor.getValue();
	}

	@Override
	public boolean isCellEditable(EventObject event) {
		// Any event starts an edit, so a single click is enough.
		return true;
	}

	@Override
	public boolean stopCellEditing() {
		// When the editor's stopEditing refuses the input, the edit stays open; if no edit has
		// started yet, the table's usual stop applies.
		if (editor != null && !editor.stopEditing())
			return false;
		return super.stopCellEditing();
	}
}
