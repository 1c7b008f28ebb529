/*
 * Action that closes its BaseDialog when performed, by calling close on the dialog passed to the
 * constructor.
 */
package xyz.sellevia.renderer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// ====================================================================

/**
 * This {@link javax.swing.Action} closes its dialog when it is
 * performed.  It is always enabled.
 */
final class DialogAction extends AbstractAction {

// ====================================================================

    private BaseDialog dialog;

// --------------------------------------------------------------------

    DialogAction(BaseDialog dialog)
    {
        super();

        this.dialog = dialog;
    }

// --------------------------------------------------------------------

    public final void actionPerformed(ActionEvent evt)
    {
        dialog.close();
    }

// --------------------------------------------------------------------

    public final boolean isEnabled()
    {
        // Ignores the stored enabled flag: setEnabled(false) still updates AbstractAction's field
        // and notifies listeners, but this method keeps returning true.
        return true;
    }

// ====================================================================
}
