/*
 * Swing action that disposes the window holding a root pane, and reports itself enabled whatever
 * setEnabled was given.
 */
package xyz.sellevia.util;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.RootPaneContainer;

final class CloseWindowAction extends AbstractAction
  {


  /**
   * Must also be a Window, because actionPerformed casts it; other containers throw
   * ClassCastException.
   */
  private RootPaneContainer container;


  /**
   * Sole constructor.
   */
  CloseWindowAction(RootPaneContainer component)
    {
    super();
    this.container = component;
    return;
    }


  /**
   * Closes the window.
   */
  @Override
  public final void actionPerformed(ActionEvent e)
    {
    ((Window) container).dispose();
    return;
    }


  /**
   * Always returns true.
   */
  @Override
  public final boolean isEnabled()
    {
    return true;
    }


  } // class CloseWindowAction
