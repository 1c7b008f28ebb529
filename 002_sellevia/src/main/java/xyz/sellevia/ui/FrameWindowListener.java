/*
 * Reads frame.workspace at each event instead of caching it, so each call reaches the workspace
 * the frame holds at that moment; every other window event stays a no-op from WindowAdapter.
 */
package xyz.sellevia.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards activation and closing of a <code>TemplateFrame</code>
 * to its workspace.
 */
final class FrameWindowListener extends WindowAdapter {
    
    private TemplateFrame frame;
    
    FrameWindowListener(TemplateFrame frame) {
        this.frame = frame;
    }
    
    @Override
    public final void windowActivated(WindowEvent ev) {
        frame.workspace.activate(frame);
    }
    
    @Override
    public final void windowClosing(WindowEvent ev) {
        frame.workspace.closeWindow(frame);
    }
}
