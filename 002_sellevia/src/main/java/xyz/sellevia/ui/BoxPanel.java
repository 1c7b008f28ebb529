/*
 * Builds a vertical Box holding the view that each child node of the block creates, and passes
 * header-size sync, content refresh and call refreshes down to every child's BlockPanel view, so
 * one call walks the whole subtree. insertChild, removeChild and moveChild cast body to Container
 * and work on it directly, so they rely on body being the Box that createBody returns. Collapsing
 * hides only the body.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Alignment panel for a group of children.
 */
final class BoxPanel extends BlockPanel
{
  BoxPanel(ComponentNode blockNode)
  {
    super(blockNode);
  }

  @Override
  protected final Component createBody()
  {
    // Children are stacked top to bottom in the order of block.children(), and the indices used by
    // insertChild and moveChild refer to this order.
    Box box = new Box(BoxLayout.Y_AXIS);

    for (Enumeration it = block.children(); it.hasMoreElements();)
    {
      // Every child must be a ComponentNode, or the cast throws ClassCastException.
      ComponentNode node = (ComponentNode) it.nextElement();
      // create child component through child node
      Component c = node.createView();
      box.add(c);
    }

    return box;
  }

  @Override
  protected final void configure(boolean collapsed)
  {
    body.setVisible(!collapsed);
  }

  final void insertChild(BlockPanel childGroup, int index)
  {
    ((Container) body).add(childGroup, index);
    // Brings the header of the newly inserted panel, and of its children, in line with the rest.
    childGroup.showHeaderSize();
  }

  final void removeChild(BlockPanel childGroup)
  {
    ((Container) body).remove(childGroup);
  }

  /**
   * The index counts positions after the panel is removed, so in a box of three, moving the first
   * panel to index 2 puts it last.
   */
  final void moveChild(BlockPanel childPanel, int index)
  {
    ((Container) body).remove(childPanel);
    ((Container) body).add(childPanel, index);
  }

  /**
   * Synchronize all composite children panels.
   */
  @Override
  final void showHeaderSize()
  {
    // The own header is updated before the recursive descent into the child views.
    super.showHeaderSize();

    for (Enumeration it = block.children(); it.hasMoreElements();)
    {
      ComponentNode node = (ComponentNode) it.nextElement();
      // Every child node is expected to have a BlockPanel as its view.
      BlockPanel p = node.getView();
      p.showHeaderSize();
    }
  }

  @Override
  final void refreshContent(boolean recurse)
  {
    super.refreshContent(recurse);

    for (Enumeration it = block.children(); it.hasMoreElements();)
    {
      ComponentNode node = (ComponentNode) it.nextElement();
      BlockPanel p = node.getView();
      // recursive call on children's children, always true
      p.refreshContent(true);
    }
  }

  @Override
  final void refreshStockSectionCalls()
  {
    // No super call is made here; only the child views refresh their calls.
    for (Enumeration it = block.children(); it.hasMoreElements();)
    {
      BlockPanel p = ((ComponentNode) it.nextElement()).getView();
      p.refreshStockSectionCalls();
    }
  }

  @Override
  final void refreshTemplateCalls()
  {
    for (Enumeration it = block.children(); it.hasMoreElements();)
    {
      BlockPanel p = ((ComponentNode) it.nextElement()).getView();
      p.refreshTemplateCalls();
    }
  }
}
