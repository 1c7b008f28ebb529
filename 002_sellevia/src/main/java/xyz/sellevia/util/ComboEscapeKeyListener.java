/*
 * Key action for a combo box that handles Escape and other commands, acting on an open popup first
 * and otherwise passing the key on to the root pane.
 */
package xyz.sellevia.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;

final class ComboEscapeKeyListener implements ActionListener
  {


  private JComboBox combo;


  ComboEscapeKeyListener(JComboBox component)
    {
    combo = component;
    return;
    }


  @Override
  public final void actionPerformed(ActionEvent actionEvent)
    {
    // The command is matched with ==, by reference to the "esc" literal. Escape closes an open
    // popup; with the popup closed, it runs the root pane's "esc" action, if one is mapped.
    if (actionEvent.getActionCommand() == "esc")
      {
      if (combo.isPopupVisible())
        combo.hidePopup();

      else
        {
        Action escapeAction = combo.getRootPane().getActionMap().get("esc");
        if (escapeAction != null)
          escapeAction.actionPerformed(actionEvent);
        }

      return;
      }
    else if (combo.isPopupVisible())
      {
      combo.hidePopup();
      return;
      }

    JButton defaultButton = combo.getRootPane().getDefaultButton();
    if (defaultButton != null)
      defaultButton.doClick();

    return;
    }


  } // class ComboEscapeKeyListener
