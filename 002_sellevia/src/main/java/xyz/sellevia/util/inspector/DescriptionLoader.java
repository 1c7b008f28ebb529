package xyz.sellevia.util.inspector;

import xyz.sellevia.util.SwingUtils;

//////////////////////////// START OF CLASS descriptionloader //////////////////
/**
 * Loads the documentation of a property into the dialog's description pane.
 */
final class DescriptionLoader implements Runnable {
    /**
     * Runs on the event queue; the text is fetched when run() executes, not when the loader is
     * created.
     */
    private PropertyItem   property;
    private boolean        refresh;
    private PropertyDialog dialog;

    DescriptionLoader(PropertyDialog dialog,
                      PropertyItem   property,
                      boolean        refresh) {
        this.dialog   = dialog;
        this.property = property;
        this.refresh  = refresh;
    }

    public final void run() {
        // The refresh flag is passed through unchanged from updateDescription.
        SwingUtils.setHtmlContent(
            this.dialog.editor, this.dialog.getDocText(this.property), null, this.refresh);
    }

}

///////////////////////////////// END OF FILE //////////////////////////////////
