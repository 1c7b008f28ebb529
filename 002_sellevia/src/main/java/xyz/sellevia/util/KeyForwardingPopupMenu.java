package xyz.sellevia.util;

import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;

/**
 * A JPopupMenu whose key event processing is public, so that
 * key events can be passed to it from outside.
 */
public final class KeyForwardingPopupMenu extends JPopupMenu
  {

  /**
   * Widens the protected JComponent.processKeyEvent to public. Behaviour is unchanged.
   */
  @Override
  public final void processKeyEvent(KeyEvent e)
    {
    super.processKeyEvent(e);
    return;
    }

  } // class KeyForwardingPopupMenu
