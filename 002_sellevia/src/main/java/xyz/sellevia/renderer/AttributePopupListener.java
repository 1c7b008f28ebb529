package xyz.sellevia.renderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.util.SwingUtils;

/**
 * Handles the context popup and shifts focus to the table, selecting the
 * row under the mouse, if any.
 */
final class AttributePopupListener extends MouseAdapter
{
  private AttributeTablePanel owner;

  /**
   * Creates a new listener for the specified panel.
   */
  AttributePopupListener(AttributeTablePanel owner)
  {
    super();
    this.owner = owner;
  }


  /**
   * Shows a context popup menu for the table if the event is a popup trigger.
   */
  private void maybeShowPopup(MouseEvent event)
  {
    // Platforms raise the popup trigger on either press or release, so both handlers call this.
    if (event.isPopupTrigger())
    {
      owner.table.requestFocus();
      // mousePressed has already selected the row under the mouse, so this is the clicked item.
      AttributeDef item = owner.getSelectedItem();
      JPopupMenu pop = new JPopupMenu();
      JMenuItem menuItem = new JMenuItem("Attribute Info...");
      pop.add(menuItem);
      menuItem.setActionCommand("info");
      menuItem.addActionListener(owner);
      // Disabled when nothing or an inline item is selected, so actionPerformed never sees a null
      // item.
      menuItem.setEnabled(item != null);
      SwingUtils.showPopupWithinScreen(pop, owner.table, event.getX(), event.getY());
    }
  }


  /**
   * Selects the row under the mouse for right clicks and handles the
   * context popup.
   */
  public final void mousePressed(MouseEvent event)
  {
    // right button or popup trigger sets selection
    if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger())
    {
      int row;

      owner.table.requestFocus();
      // A click below the last row gives -1 and leaves the selection unchanged.
      if ((row = owner.table.rowAtPoint(event.getPoint())) >= 0)
        owner.table.setRowSelectionInterval(row, row);
    }
    
    maybeShowPopup(event);
  }


  /**
   * Handles context popup.
   */
  public final void mouseReleased(MouseEvent event)
  {
    maybeShowPopup(event);
  }
}
