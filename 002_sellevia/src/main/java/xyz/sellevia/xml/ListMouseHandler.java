/*
 * Gives the owning dialog's list a context menu and double-click editing.
 */
package xyz.sellevia.xml;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import xyz.sellevia.util.SwingUtils;

final class ListMouseHandler extends MouseAdapter {

	private CatalogListDialog owner;

	ListMouseHandler(CatalogListDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		// A right click or popup trigger on an unselected row first selects that row, so the popup
		// acts on the row under the pointer; a negative index, as on an empty list, selects
		// nothing.
		if ((SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
				&& owner.list.locationToIndex(e.getPoint()) >= 0
				&& !owner.list.isSelectedIndex(
				owner.list.locationToIndex(e.getPoint()))) {
			owner.list.setSelectedIndex(owner.list.locationToIndex(e.getPoint()));
		}
		// Checked on both press and release because platforms differ in which of the two events
		// reports isPopupTrigger.
		showPopup(e);
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
		showPopup(e);
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			owner.list.requestFocus();
			SwingUtils.showPopupWithinScreen(CatalogListDialog.createPopupMenu(owner),
					e.getComponent(), e.getX(), e.getY());
			return;
		}
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// Only a left-button double (or more) click edits the current selection.
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
			owner.editSelected();
			return;
		}
	}

}
