/*
 * Table model that shows the owning panel's keys, with the key label in column 0 and the Required
 * flag in column 1. It reads owner.keys and owner.linkMode directly, so rows and editability
 * follow the panel's current state. Only column 1 is editable, and only in link mode 2. An edit
 * sets or clears flag bit 1 and marks the owner modified.
 */
package xyz.sellevia.ui.target;

import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.renderer.ComponentUtil;

final class LinkKeysTableModel extends AbstractTableModel {
	
	private String[] columnNames = new String[] {
		"Key Expression", "Required"
	};
	
	private Class[] columnClasses = new Class[] {
		ValueTypes.STRING, ValueTypes.BOOLEAN
	};
	
	private LinkKeysPanel owner;
	
	@Override
	public final int getColumnCount() {
		return columnNames.length;
	}
	
	@Override
	public final String getColumnName( int col ) {
		return columnNames[col];
	}
	
	@Override
	public final Class getColumnClass(int col) {
		return columnClasses[col];
	}
	
	@Override
	public final int getRowCount() {
		return owner.keys.size();
	}
	
	@Override
	public final Object getValueAt( int row, int col ) {

		HyperKey k = (HyperKey) owner.keys.get(row);
		String expressionString = null;
		
		if (col == 0) {
			expressionString = ComponentUtil.resolveLabel(k.keyExpression);
			
			if (expressionString == null) {
				// A key whose label cannot be resolved is shown as "???" rather than as an empty
				// cell.
				expressionString = "???";
			}
			return expressionString;
		}
		else if (col == 1) {
			if (owner.linkMode == 2) {
				// if required
				return k.isRequired() ? Boolean.TRUE : Boolean.FALSE;
			}
			// Outside mode 2 every key is shown as required, whatever its flags hold.
			return  Boolean.TRUE;
		}
		return expressionString;
	}
	
	@Override
	public final void setValueAt( Object value, int row, int col ) {
		
		HyperKey k = (HyperKey) owner.keys.get(row);
		
		if (col == 1) {
			// flag bit 1 marks a required key
			if (((Boolean) value).booleanValue()) {
				k.flags |= 1;
			}
			else k.flags &= ~1;
			
			// Marking the owner modified lets its isModified report the flag change.
			owner.modified = true;
		}
	}
	
	@Override
	public final boolean isCellEditable( int row, int col ) {
		if (owner.linkMode == 2 &&
			col == 1)
		{
			return true;
		}
		return false;
	}
	
	LinkKeysTableModel( LinkKeysPanel host ) {
		this.owner = host;
	}
}
