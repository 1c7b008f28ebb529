/*
 * Re-applies the panel's dividerRatio as the split pane's resize weight whenever the pane is
 * resized, but only when the two differ.
 */
package xyz.sellevia.d.assistant;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeListener extends ComponentAdapter {

	private ReferenceTreePanel panel;

	ResizeListener(ReferenceTreePanel panel) {
		this.panel = panel;
	}

	public final void componentResized(final ComponentEvent event) {
		if(panel.splitPane.getResizeWeight() != panel.dividerRatio) {
			panel.splitPane.setResizeWeight(panel.dividerRatio);
		}
	}

}
