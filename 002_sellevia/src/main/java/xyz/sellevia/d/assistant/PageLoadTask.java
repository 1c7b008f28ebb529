/*
 * Runnable queued by ReferenceTreePanel.scheduleRefresh that writes the selected node's
 * description into the editor pane and passes keepScroll on.
 */
package xyz.sellevia.d.assistant;

import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

final class PageLoadTask implements Runnable {

	private ReferenceTreePanel panel;
	private boolean keepScroll;

	PageLoadTask(ReferenceTreePanel panel, boolean keepScroll) {
		this.panel = panel;
		this.keepScroll = keepScroll;
	}

	public final void run() {
		// Reads selectedNode when the task runs, not when it is queued; with no selection
		// StringUtil.EMPTY is used instead.
		String text = ((panel.selectedNode != null) ?
			panel.selectedNode.getDescription() : StringUtil.EMPTY);
		SwingUtils.setHtmlContent(panel.editorpane, text, null, keepScroll);
	}

}
