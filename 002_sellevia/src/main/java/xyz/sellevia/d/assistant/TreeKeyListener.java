/*
 * Closes the enclosing dialog when Escape is pressed in the tree, calling confirmAndClose with
 * false, the opposite of the value used when a source name is chosen.
 */
package xyz.sellevia.d.assistant;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.SwingUtils;

final class TreeKeyListener extends KeyAdapter {

	private ReferenceTreePanel panel;

	TreeKeyListener(ReferenceTreePanel panel) {
		this.panel = panel;
	}

	public final void keyPressed(final KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.VK_ESCAPE) {
			((BaseDialog)SwingUtils.getParentDialog(panel)).confirmAndClose(false);
		}
	}

}
