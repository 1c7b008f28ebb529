package xyz.sellevia.ui;

/**
 * Lays out the parent of a view again.
 */
final class ViewRefreshTask implements Runnable {
	private ControlView view;

	ViewRefreshTask(ControlView owner) {
		this.view = owner;
	}

	@Override
	public final void run() {
		// Runs on the event thread and relays out the pane the view held when the task was
		// created.
		this.view.layout.refreshLayout();
	}
}
