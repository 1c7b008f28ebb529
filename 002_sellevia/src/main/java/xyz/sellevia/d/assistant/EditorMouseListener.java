/*
 * Gives the description pane a context menu with one Refresh item. The item's action goes to the
 * panel's actionPerformed, which reloads the page and keeps its scroll position. Both press and
 * release are checked because platforms differ on which one is the popup trigger.
 */
package xyz.sellevia.d.assistant;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.util.SwingUtils;

final class EditorMouseListener extends MouseAdapter {

	private ReferenceTreePanel panel;

	EditorMouseListener(ReferenceTreePanel panel) {
		this.panel = panel;
	}

	public final void mousePressed(final MouseEvent event) {
		showPopupMenu(event);
	}
	public final void mouseReleased(final MouseEvent event) {
		showPopupMenu(event);
	}

	private void showPopupMenu(final MouseEvent event) {
		if(event.isPopupTrigger()) {
			JMenuItem item;
			JPopupMenu menu = new JPopupMenu();
			(item = new JMenuItem("Refresh")).setActionCommand("Refresh");
			item.addActionListener(panel);
			menu.add(item);
			SwingUtils.showPopupWithinScreen(menu, event.getComponent(), event.getX(), event.getY());
		}
	}

}
