/*
 * Button that passes key events to its owner's add menu while that menu is visible, so the
 * keyboard drives the open popup; otherwise keys are handled as usual.
 */
package xyz.sellevia.d.formatting;

import java.awt.event.KeyEvent;

import javax.swing.JButton;

final class FrameAddButton extends JButton {

	private FrameNodePanel owner;

	FrameAddButton(FrameNodePanel owner, String s) {
		
		super(s);
		
		this.owner = owner;
	}

	@Override
	protected final void processKeyEvent(KeyEvent evt) {

		if (this.owner.addMenu.isVisible()) {
			this.owner.addMenu.processKeyEvent(evt);
		}
		else {
			super.processKeyEvent(evt);
		}
	}
}
