/*
 * Progress indicator driving the owner's progress bar: the total sets its maximum, progress its
 * value and status its text, while cancellation follows the owner's cancelRequested flag.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.generator.ProgressIndicator;

final class ProgressBarAdapter implements ProgressIndicator {

    private XmlGenerator owner;

    ProgressBarAdapter(XmlGenerator owner) {
        this.owner = owner;
    }

    @Override
    public final void start(int total) {
        owner.progressBar.setMaximum(total);
    }

    @Override
    public final void setStatus(String msg) {
        owner.progressBar.setString(msg);
    }

    @Override
    public final String getStatus() {
        return owner.progressBar.getString();
    }

    @Override
    public final void setProgress(int progress) {
        owner.progressBar.setValue(progress);
    }

    @Override
    public final boolean isCancelled() {
        return owner.cancelRequested;
    }

    @Override
    public final boolean isVisible() {
        return true;
    }

    /**
     * Always reports indeterminate, and isVisible always returns true, whatever start and
     * setProgress have set.
     */
    @Override
    public final boolean isIndeterminate() {
        return true;
    }
}
