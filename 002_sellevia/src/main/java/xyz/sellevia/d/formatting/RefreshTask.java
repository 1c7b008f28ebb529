/*
 * Clears the owner's refreshPending flag, then refreshes usage only if the usage dialog exists and
 * is visible.
 */
package xyz.sellevia.d.formatting;

final class RefreshTask implements Runnable {

	private StyleManagerPanel owner;

	RefreshTask(StyleManagerPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.refreshPending = false;

		if (owner.usageDialog != null &&
				owner.usageDialog.isVisible()) {
			owner.refreshUsage();
		}
	}
}
