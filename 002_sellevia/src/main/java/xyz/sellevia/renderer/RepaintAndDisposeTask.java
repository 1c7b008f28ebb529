package xyz.sellevia.renderer;

// ====================================================================

/**
 * This task repaints the application window of a dialog and then
 * disposes the dialog.
 */
final class RepaintAndDisposeTask implements Runnable
{
    private BaseDialog dialog;

// ====================================================================

    RepaintAndDisposeTask(BaseDialog dialog)
    {
        this.dialog = dialog;
    }

// --------------------------------------------------------------------

    public final void run()
    {
        // The repaint of the application window is requested before the dialog is disposed, so the
        // dialog's app field must be set by then.
        dialog.app.repaint();

        dialog.dispose();
    }

// ====================================================================
}
