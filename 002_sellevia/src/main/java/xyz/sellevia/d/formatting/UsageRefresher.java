/*
 * Deferred task that clears the table's pending-refresh flag, then refreshes the usage window only
 * if it is visible.
 */
package xyz.sellevia.d.formatting;

final class UsageRefresher implements Runnable {
	private ParameterTable table;
	UsageRefresher(ParameterTable table) { this.table = table; }
	@Override
	public final void run() {
		table.refreshPending = false;
		if((table.usageWindow != null) &&
				table.usageWindow.isVisible()) {
			table.refreshUsage();
		}
	}
}
