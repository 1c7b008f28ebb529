/*
 * Row panel placed inside the area view's scroll pane; it supplies scrolling steps and tells the
 * viewport not to stretch it to the visible width or height.
 */
package xyz.sellevia.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import xyz.sellevia.element.AreaGroup;

final class ScrollableContent extends AreaRowPanel implements Scrollable {

	ScrollableContent(AreaScrollView owner, AreaGroup group) {
		super(owner, group);
	}

	@Override
	public final Dimension getPreferredScrollableViewportSize() {
		// An empty size means the view asks for no preferred viewport size of its own.
		return new Dimension();
	}

	@Override
	public final int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Arrow steps are 8 pixels vertically and 4 horizontally; block steps below are a whole
		// visible height or width.
		return orientation == SwingConstants.VERTICAL? 8: 4;
	}

	@Override
	public final int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL? visibleRect.height: visibleRect.width;
	}

	@Override
	public final boolean getScrollableTracksViewportWidth() {
		return false;
	}

	@Override
	public final boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
