/*
 * Enter-key action that ends an active table cell edit, or otherwise clicks the default button of
 * the source component's root pane.
 */
package xyz.sellevia.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;

final class EnterKeyListener implements ActionListener
  {


  @Override
  public final void actionPerformed(ActionEvent actionEvent)
    {
    Object source;
    // Stopping the edit returns at once, so the same Enter press does not also click the default
    // button.
    if ((source = actionEvent.getSource()) instanceof JTable
        && ((JTable) source).isEditing())
      {
      ((JTable) source).getCellEditor().stopCellEditing();
      return;
      }

    // Any source that is not a JComponent throws ClassCastException here.
    JButton defaultButton = ((JComponent) actionEvent.getSource()).getRootPane().getDefaultButton();
    if (defaultButton != null)
      defaultButton.doClick();

    return;
    }


  } // class EnterKeyListener
