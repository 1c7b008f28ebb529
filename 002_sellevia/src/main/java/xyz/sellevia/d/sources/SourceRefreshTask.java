package xyz.sellevia.d.sources;

/**
 * Updates the image preview of a SourcePanel.
 */
final class SourceRefreshTask implements Runnable {

    /**
     * Calls SourcePanel.updatePreview when run from the event queue.
     */
    SourceRefreshTask(SourcePanel panel) {
        sourcePanel = panel;
    }

    @Override
    public final void run() {
        sourcePanel.updatePreview();
    }

    private SourcePanel sourcePanel;
}
