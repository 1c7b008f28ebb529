/*
 * Key handler for a StyleManagerPanel's style list: Delete removes the selection, and F3 toggles
 * the usage display, but only while an entry is selected (index 0 or more).
 */
package xyz.sellevia.d.formatting;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class ListKeyHandler extends KeyAdapter {

	private StyleManagerPanel owner;

	ListKeyHandler(StyleManagerPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.VK_DELETE:
			owner.deleteSelected();
			break;
		case KeyEvent.VK_F3:
			if (owner.styleList.getSelectedIndex() >= 0) {
				if (owner.isUsageShowing()) {
					owner.hideUsage();
				} else {
					owner.showUsage();
				}
			}
			break;
		default:
			break;
		}
	}
}
