/*
 * Key list table that steers selection away from column 0 and sizes each new column from the
 * owning panel.
 */
package xyz.sellevia.ui.target;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

final class KeyTable extends JTable {

	private KeyListPanel owner;
	
	KeyTable(KeyListPanel owner, TableModel model) {
		super();
		// Set before setModel, because adding the model's columns calls columnAdded, which needs
		// the owner.
		this.owner = owner;
		setModel(model);
	}

    public final void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
    	// A click or move onto column 0 selects the same row at column 1 instead.
    	if (columnIndex == 0)
    		columnIndex = 1;
        super.changeSelection(rowIndex, columnIndex, toggle, extend);
    }

    public final void columnAdded(TableColumnModelEvent e) {
        super.columnAdded(e);
        TableColumnModel m = (TableColumnModel)e.getSource();
        int col = e.getToIndex();
     	m.getColumn(col).setPreferredWidth(owner.getColumnWidth(col));
    }
	
}
