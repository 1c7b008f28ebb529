package xyz.sellevia.renderer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree that provides dynamic tooltips. Falls back to the renderer
 * component's tooltip when the cell is clipped.
 */
public class ToolTipTree extends JTree
{
  /**
   * Creates a new tree with default tree model.
   */
  public ToolTipTree()
  {
    super();
  }


  /**
   * Creates a new tree with specified tree model.
   */
  public ToolTipTree(TreeModel model)
  {
    super(model);
  }


  /**
   * Supplies tooltip if the cell contents or the renderer attached to the
   * tree implement the ToolTipProvider interface. Cell contents are taken
   * from the last path component.
   */
  public String getToolTipText(MouseEvent event)
  {
    TreePath path;
    String s = null;
    
    // With no row under the mouse, null is returned and no tooltip shows.
    if ((path = getPathForLocation(event.getX(), event.getY())) != null)
    {
      // limit tooltips to visible nodes
      Object node = path.getLastPathComponent();
      Rectangle bounds = getPathBounds(path);
      Rectangle visible = getVisibleRect();
      // Rows scrolled fully out of view get no tooltip.
      if (bounds.intersects(visible))
      {
        // true if viewport too small to show all of row
        boolean truncated = !visible.contains(bounds);

        // ask contents or renderer for appropriate tip
        if (node instanceof ToolTipProvider)
        {
          // delegate tip to cell contents
          s = ((ToolTipProvider) node).getToolTip(node, truncated);
        }
        else
        {
          // A node that provides its own tip takes precedence over the renderer.
          TreeCellRenderer renderer = getCellRenderer();
          if (renderer instanceof ToolTipProvider)
          {
            // delegate tip to renderer
            s = ((ToolTipProvider) renderer).getToolTip(node, truncated);
          }
          else if (truncated)
          {
            // note renderer is not tip provider
            Component c = renderer.getTreeCellRendererComponent(
              this,
              node, 
              isPathSelected(path),
              isExpanded(path),
              getModel().isLeaf(node),
              getRowForPath(path),
              hasFocus());
            // The renderer component is configured for this exact node and state first, so its
            // tooltip matches the cell. Components that are not JComponents yield null.
            if (c instanceof JComponent)  // some may not have TT
              s = ((JComponent) c).getToolTipText();
          }
        }
      }
    }
    
    return s;
  }
}
