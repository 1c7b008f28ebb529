package xyz.sellevia.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JTable;

/**
 * Handles the Escape key for the associated {@link JTable}.
 */
final class TableEscapeKeyListener implements ActionListener
  {


  /**
   * The associated table.
   */
  private JTable table;


  /**
   * Creates the listener for the specified table.
   */
  TableEscapeKeyListener(JTable table)
    {
    this.table = table;
    return;
    }


  /**
   * Cancels the ongoing cell edit if any; otherwise
   * runs the root pane's escape action.
   */
  @Override
  public final void actionPerformed(ActionEvent evt)
    {
    // Identity comparison with the "esc" literal. Any other command does nothing.
    if (evt.getActionCommand() == "esc")
      {
      // Cancelling discards the edited value, whereas Enter stops editing and keeps it.
      if (table.isEditing())
        table.getCellEditor().cancelCellEditing();

      else
        {
        // Without an active edit, Escape still reaches the window through the root pane's "esc"
        // action.
        Action escapeAction = table.getRootPane().getActionMap().get("esc");
        if (escapeAction != null)
          escapeAction.actionPerformed(evt);
        }
      }

    return;
    }


  }
