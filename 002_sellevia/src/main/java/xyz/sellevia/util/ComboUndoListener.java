/*
 * Undo listener that, on every undoable edit, hands its combo box to
 * SwingUtils.configureComboBoxLater, passing nothing from the edit event.
 */
package xyz.sellevia.util;

import javax.swing.JComboBox;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

final class ComboUndoListener implements UndoableEditListener
  {


  private JComboBox combo;


  ComboUndoListener(JComboBox component)
    {
    this.combo = component;
    return;
    }


  @Override
  public final void undoableEditHappened(UndoableEditEvent e)
    {
    SwingUtils.configureComboBoxLater(combo);
    return;
    }


  } // class ComboUndoListener
