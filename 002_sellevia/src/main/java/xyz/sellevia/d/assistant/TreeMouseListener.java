/*
 * Drives the tree's context menu. A right-click or popup trigger first selects the row under the
 * pointer, so the popup built by showTreePopup refers to that row. The popup is then shown on
 * press or release, whichever the platform treats as the trigger.
 */
package xyz.sellevia.d.assistant;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

final class TreeMouseListener extends MouseAdapter {

	private ReferenceTreePanel panel;

	TreeMouseListener(ReferenceTreePanel panel) {
		this.panel = panel;
	}

	public final void mousePressed(final MouseEvent event) {
		TreePath path;
		// The row is selected on any right-button press, even where the platform triggers the
		// popup only on release.
		if(SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger()) {
			if((path = panel.tree.getPathForLocation(event.getX(), event.getY())) != null) {
				panel.tree.setSelectionPath(path);
			}
		}
		if(event.isPopupTrigger()) {
			panel.showTreePopup(event.getX(), event.getY());
		}
	}

	public final void mouseReleased(final MouseEvent event) {
		if(event.isPopupTrigger()) {
			panel.showTreePopup(event.getX(), event.getY());
		}
	}

}
