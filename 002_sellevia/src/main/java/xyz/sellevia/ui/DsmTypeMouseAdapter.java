/*
 * Opens the dialog's type info when a list entry is double-clicked with the left button; other
 * clicks are ignored.
 */
package xyz.sellevia.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

final class DsmTypeMouseAdapter extends MouseAdapter {

	private NewTemplateDialog dialog;

	DsmTypeMouseAdapter(NewTemplateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent evt) {
		if(SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() == 2) {
			dialog.showInfo();
		}
	}
}
