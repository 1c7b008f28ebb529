package xyz.sellevia.ui;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * The thin vertical scroll bar of a control view's scroll pane. Mouse events on its buttons go to
 * the control view, so pressing them also selects the control; a double click on it does not open
 * the control's properties.
 */
final class ViewportScrollBar extends JScrollBar implements ButtonControl {

	ViewportScrollBar(ControlView owner, JScrollPane pane) {
		super(JScrollBar.VERTICAL);
		setUI(new ThinScrollBarUI(owner));
		addMouseListener(owner);
	}
}
