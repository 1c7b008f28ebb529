/*
 * Closes the owner on a window-closing event only while no generation is running; otherwise the
 * event does nothing here.
 */
package xyz.sellevia.xml;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {

    private XmlGenerator owner;

    WindowCloseListener(XmlGenerator owner) {
        this.owner = owner;
    }

    @Override
    public final void windowClosing(WindowEvent e) {
        if (!owner.running)
            owner.close();
    }
}
