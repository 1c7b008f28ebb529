/*
 * Sets the owning PropertyInspector's popupShowing flag to true while the pop-up menu is visible,
 * saving the flag's earlier value when the menu opens and restoring it when it closes;
 * cancellation changes nothing.
 */
package xyz.sellevia.util.inspector;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class InspectorPopupListener implements PopupMenuListener {

	private boolean previousPopupState;
	private PropertyInspector owner;

	InspectorPopupListener(PropertyInspector inspector) {
		owner = inspector;
	}

	@Override
	public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		previousPopupState = owner.popupShowing;
		owner.popupShowing = true;
	}

	@Override
	public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		owner.popupShowing = previousPopupState;
	}

	@Override
	public final void popupMenuCanceled(PopupMenuEvent e) { }

}
