package xyz.sellevia.d.find;

/**
 * Loads the items of the selected search option.
 */
final class ShowOptionTask
    implements Runnable {

    private SearchOption option;

    /**
     * Creates the loading task.
     * @param caller finder dialog
     * @param option search option to load
     */
    ShowOptionTask(FindTemplateDialog caller, SearchOption option) {
        // The caller is not kept.
        this.option = option;
    }

    @Override
    public final void run() {
        // Runs on the event thread, after the dialog has switched the card and cleared the tree.
        option.loadItems();
    }
}
