/*
 * Handles key presses on the frameset tree. Delete removes the selected node through the owning
 * panel, which asks for confirmation and does nothing for the root node. Every other key goes on
 * to the panel's own key processing.
 */
package xyz.sellevia.d.formatting;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.tree.DefaultMutableTreeNode;

final class FramesetKeyListener extends KeyAdapter
{
  private FramesetTreePanel owner;

  FramesetKeyListener(FramesetTreePanel owner)
  {
    this.owner = owner;
  }

  @Override
  public final void keyPressed(KeyEvent event)
  {
    int keyCode = event.getKeyCode();
    if (keyCode == KeyEvent.VK_DELETE)
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)owner.tree.getLastSelectedPathComponent();
      if (node != null)
        owner.deleteNode(node, true);
    }
    else 
      owner.forwardKeyEvent(event);
  }
}
