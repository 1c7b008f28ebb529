/*
 * Scrollable surface the row panels reach through their host, exposing its scroll pane, a resize
 * callback slot, size, visible area and region repaint.
 */
package xyz.sellevia.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.Scrollable;

interface DocumentView extends Scrollable
{
	public void setViewCallback( ResizeHandler listener );
	public ResizeHandler getViewCallback();

	public JScrollPane getScrollPane();

	public Dimension getSize();
	public Rectangle getVisibleRect();
	public void repaint( int x, int y, int w, int h );
}
