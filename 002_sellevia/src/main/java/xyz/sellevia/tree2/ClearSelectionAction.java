/*
 * Delete-key action for the path list: it removes the selected path and counts as enabled only
 * while the list holds focus.
 */
package xyz.sellevia.tree2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ClearSelectionAction extends AbstractAction {
  private LocationPathPanel panel;

  ClearSelectionAction(LocationPathPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent ev) {
    panel.removeSelected();
  }

  public final boolean isEnabled() {
    return panel.list.hasFocus();
  }
}
