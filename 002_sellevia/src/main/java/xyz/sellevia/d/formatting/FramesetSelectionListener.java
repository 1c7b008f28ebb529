/*
 * Keeps the frameset panel's record of the selected tree node current. When a node is selected, it
 * shows that node's editor panel in the right side of the split pane. Clearing the selection only
 * nulls the record and leaves the last editor on screen.
 */
package xyz.sellevia.d.formatting;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

final class FramesetSelectionListener
    implements TreeSelectionListener
{
  private FramesetTreePanel owner;

  FramesetSelectionListener(FramesetTreePanel owner)
  {
    this.owner = owner;
  }

  @Override
  public final void valueChanged(TreeSelectionEvent event)
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)owner.tree.getLastSelectedPathComponent();
    // Action handlers in the owner read this field, so it must be updated before any early return.
    owner.selectedNode = node;
    if (node != null)
    {
      // The divider position is read before the right component is replaced and restored
      // afterwards, so switching editors keeps the split where it was.
      int dividerLocation = owner.splitPane.getDividerLocation();
      FrameNodePanel panel = (FrameNodePanel)node.getUserObject();
      panel.updateCheckers();
      owner.splitPane.setRightComponent(panel);
      owner.splitPane.setDividerLocation(dividerLocation);

      owner.validate();
      owner.repaint();
    }
  }
}
