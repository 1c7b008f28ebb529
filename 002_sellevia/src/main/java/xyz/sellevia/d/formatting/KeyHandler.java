/*
 * Key listener for the parameter table: Delete asks the table to delete the selected rows, and F3
 * toggles the usage window.
 */
package xyz.sellevia.d.formatting;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyHandler extends KeyAdapter {
	private ParameterTable table;
	KeyHandler(ParameterTable table) { this.table = table; }
	@Override
	public final void keyPressed(KeyEvent e) {
		switch(e.getKeyCode()) {
		case KeyEvent.VK_DELETE:
			table.deleteSelected();
			break;
		case KeyEvent.VK_F3:
			// F3 does nothing while no row is selected.
			if(table.getSelectedRowCount() > 0) {
				if(table.isUsageShown()) table.hideUsage();
				else table.showUsage();
			}
			break;
		}
	}
}
