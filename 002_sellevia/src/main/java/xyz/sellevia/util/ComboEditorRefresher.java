/*
 * Runnable that commits the text in an editable combo box's editor as the selected item, keeping
 * the editor's caret and horizontal scroll position.
 */
package xyz.sellevia.util;

import javax.swing.JComboBox;
import javax.swing.JTextField;

final class ComboEditorRefresher implements Runnable
  {


  private JComboBox combo;


  ComboEditorRefresher(JComboBox component)
    {
    combo = component;
    return;
    }


  @Override
  public final void run()
    {
    JTextField textField = (JTextField) combo.getEditor().getEditorComponent();
    int offset = textField.getScrollOffset(),
        offset2 = textField.getCaretPosition();
    // Selecting the item can rewrite the editor text, so caret and scroll offset are saved before
    // and restored after.
    combo.setSelectedItem(combo.getEditor().getItem());
    textField.setCaretPosition(offset2);
    textField.setScrollOffset(offset);
    return;
    }


  } // class ComboEditorRefresher
