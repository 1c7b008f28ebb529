/*
 * Reveals the list's selected path in the tree, but only while the list holds focus, so selections
 * set by code elsewhere are not echoed back.
 */
package xyz.sellevia.tree2;

import xyz.sellevia.lpath.LocationPath;

final class SelectionRunnable implements Runnable {

  private LocationPathPanel panel;

  SelectionRunnable(LocationPathPanel panel) {
    this.panel = panel;
  }

  public final void run() {
    if (panel.list.hasFocus()) {
      int index = panel.list.getSelectedIndex();
      if (index >= 0) {
        LocationPath item = (LocationPath)panel.list.getSelectedValue();
        panel.tree.revealPath(item);
        panel.list.requestFocus();
      }
    }
  }//run()
}
