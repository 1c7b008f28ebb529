/*
 * Checkbox table cell editor that asks the base editor to style its component as selected,
 * whatever the table's selection state.
 */
package xyz.sellevia.ui.target;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

final class CheckBoxCellEditor extends DefaultCellEditor {

	CheckBoxCellEditor( KeyListPanel host, JCheckBox box ) {
		super(box);
	}
	
	/**
	 * Passing true as isSelected makes the checkbox copy the background and border the table
	 * renderer gives selected cells.
	 */
	@Override
	public final Component getTableCellEditorComponent
		(JTable table, Object value, boolean isSelected, int row, int col)
	{
		// always selected
		return super.getTableCellEditorComponent(table, value, true, row, col);
	}
}
