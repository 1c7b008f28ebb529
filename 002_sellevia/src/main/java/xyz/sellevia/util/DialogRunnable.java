/*
 * Holds the arguments of TextDialog.display so that the dialog can be built later, as
 * TextDialog.displayLater does when it passes an instance to EventQueue.invokeLater.
 */
package xyz.sellevia.util;

import java.awt.Component;

/**
 *  The <code>Runnable</code> instance for asynchronous display
 *  of text dialogs.
 */
final class DialogRunnable implements Runnable {
  private Component component;
  /**
   * The mode and count values are passed on as display's type and icon index.
   */
  private int mode, count;
  private String text, title;
  private DocumentEngine context;
  
  
  DialogRunnable(Component component, int mode,
      String text, String title, int count, DocumentEngine context) {
    this.component = component;
    this.mode      = mode;
    this.text      = text;
    this.title     = title;
    this.count     = count;
    this.context   = context;
  }
  
  //----------------------------------------------------------------
  
  /**
   *  Executes this <code>Runnable</code> instance.
   */
  public final void run() {
    // Calls display with the stored values; the call returns only when the modal dialog is closed.
    TextDialog.display(component, mode, text, title, count, context);
  }
  
}
