/*
 * Deferred usage refresh posted by StockSectionDialog2.scheduleRefresh: it first clears the
 * dialog's queued flag, so later requests can queue again, then refreshes only while the usage
 * window is visible.
 */
package xyz.sellevia.callsettings;

final class RefreshTask implements Runnable
{
    private StockSectionDialog2 dialog;

    RefreshTask(StockSectionDialog2 dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        this.dialog.refreshQueued = false;
        if(
            dialog.usageDialog != null
            && dialog.usageDialog.isVisible()
        )
            dialog.refreshUsage();
    }
}
