/*
 * Swing action that asks the owning XmlGenerator to close; isEnabled is overridden to return true,
 * whatever setEnabled was given.
 */
package xyz.sellevia.xml;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction extends AbstractAction {

    private XmlGenerator owner;

    CloseAction(XmlGenerator owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        owner.close();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
