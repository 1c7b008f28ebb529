/*
 * Forwards each change event it receives to the subkey dialog's refreshView, so the shown subkey
 * type and option states follow edits made in the location paths panel.
 */
package xyz.sellevia.d.step;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RefreshListener implements ChangeListener {
	RefreshListener(SubkeyDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void stateChanged(ChangeEvent evt) {
		dialog.refreshView();
	}
	
	private SubkeyDialog dialog;
}
