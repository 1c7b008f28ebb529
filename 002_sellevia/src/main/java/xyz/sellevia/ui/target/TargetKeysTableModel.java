/*
 * Two-column table model over the owning panel's keys list. The first column shows the key
 * expression label, or "???" when it resolves to null; the second shows the global state. Only the
 * Global column is editable. Toggling it edits the key's flags in place and marks the owner
 * modified, so later change checks see the edit.
 */
package xyz.sellevia.ui.target;

import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.HyperKey;
import xyz.sellevia.renderer.ComponentUtil;

final class TargetKeysTableModel extends AbstractTableModel {
	
	private String[] columnNames = new String[] {
		"Key Expression",
		"Global"
	};

	private Class[] columnClasses = new Class[] {
		ValueTypes.STRING,
		ValueTypes.BOOLEAN	
	};

	private TargetKeysPanel owner;

	TargetKeysTableModel(TargetKeysPanel owner) {
		this.owner = owner;
	}

	/* TableModel */

	public final int getColumnCount() {
		// The count is fixed at 2 and must stay in step with the name and class arrays, which
		// getColumnName and getColumnClass index directly.
		return 2;
	}
	
	public final String getColumnName(int i) {
		return columnNames[i];
	}
	
	public final Class getColumnClass(int i) {
		return columnClasses[i];
	}
	
	public final int getRowCount() {
		return owner.keys.size();
	}
	
	public final Object getValueAt(int row, int column) {
		HyperKey k = (HyperKey) owner.keys.get(row);
		Object x = null;
		
		switch (column) {
		case 0: {
			if ((x = ComponentUtil.resolveLabel(k.keyExpression)) == null)
				x = "???";
			break;
		}
		
		case 1: {
			x = k.isGlobal() ? Boolean.TRUE : Boolean.FALSE;
			break;
		}
		
		}
		
		return x;
	}
	
	public void setValueAt(Object value, int row, int column) {
		HyperKey k = (HyperKey)owner.keys.get(row);
		if (column == 1) {
			// bit 2 of the key flags marks a global key
			if (((Boolean)value).booleanValue())
				k.flags |= 2;
			else
				k.flags &= ~2;

			owner.modified = true;
		}
	}

	public boolean isCellEditable(int row, int column) {
		return (column == 1)? true: false;
	}
}
