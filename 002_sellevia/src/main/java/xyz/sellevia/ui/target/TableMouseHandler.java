/*
 * Mouse handling for the key table. A right press first selects the row under the pointer, and a
 * popup trigger on press or release then shows the owner's context menu for the selection. A left
 * double click calls the owner's editSelected, except on an editable Required cell.
 */
package xyz.sellevia.ui.target;

import javax.swing.SwingUtilities;

import xyz.sellevia.util.SwingUtils;

final class TableMouseHandler extends java.awt.event.MouseAdapter {
	
	TableMouseHandler( KeyListPanel host ) {
		owner = host;
	}
	
	private KeyListPanel owner;
	
	@Override
	public final void mousePressed(
		java.awt.event.MouseEvent e)
	{
		if ((SwingUtilities.isRightMouseButton(e) 
			|| e.isPopupTrigger()))
		{
			int row = owner.table.rowAtPoint(e.getPoint());
			// An already selected row is left alone, so right-clicking inside a multi-row
			// selection keeps that selection.
			if (row >= 0 && !owner.table.isRowSelected(row)) {
				owner.table.setRowSelectionInterval(row, row);
			}
		}
		
		showPopup(e);
	}
	
	@Override
	public final void mouseReleased(
		java.awt.event.MouseEvent e)
	{
		// The popup trigger is checked on both press and release because platforms differ in which
		// event reports it.
		showPopup(e);
	}
	
	private void showPopup(
		java.awt.event.MouseEvent e)
	{
		if (e.isPopupTrigger()) {
			
			int row = owner.table.getSelectedRow();
			// With nothing selected, no menu is shown.
			if (row < 0) {
				return;
			}
			
			owner.table.requestFocus();
			SwingUtils.showPopupWithinScreen
				(owner.createPopupMenu(),
				e.getComponent(), e.getX(), e.getY());
		}
	}
	
	@Override
	public final void mouseClicked(
		java.awt.event.MouseEvent e)
	{
		// column 1 is the "Required" column
		if (SwingUtilities.isLeftMouseButton(e) &&
			e.getClickCount() > 1 &&
			(owner.table.columnAtPoint(e.getPoint()) != 1 ||
			!owner.canEdit()))
		{
			// On an editable Required cell the double click is left to the checkbox editor instead
			// of opening the key editor.
			owner.editSelected();
		}
	}
	
}
