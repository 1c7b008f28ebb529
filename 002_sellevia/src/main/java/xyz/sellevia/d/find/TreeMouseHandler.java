/*
 * A mouse listener for the found-locations tree. A right click selects the row under the cursor,
 * and a popup trigger opens a context menu whose items depend on the clicked node's template type.
 * A left double click on a selected row reveals its location. The menu items send fixed action
 * commands to TemplateTree.actionPerformed, which reads the current selection, so selecting the
 * row before showing the menu is required.
 */
package xyz.sellevia.d.find;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationPathSet;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.util.SwingUtils;

/*
 * Mouse event handler for the tree.
 */

final class TreeMouseHandler extends MouseAdapter
{
  //------------------------------------------------------------------------------------------------------------------

  private TemplateTree tree;

  TreeMouseHandler(TemplateTree tree)
  {
    this.tree = tree;
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  public final void mousePressed(MouseEvent ev)
  {
    // Selecting the clicked row first matters because the menu commands act on the tree's
    // selection, not on the clicked path. A click on empty space keeps the old selection.
    if(SwingUtilities.isRightMouseButton(ev) || ev.isPopupTrigger())
    {
      tree.requestFocus();

      TreePath selPath = tree.getPathForLocation(ev.getX(), ev.getY());
      if(selPath != null)
        tree.setSelectionPath(selPath);
    }

    // The popup trigger is checked in both mousePressed and mouseReleased because Swing platforms
    // report it on one or the other.
    if(ev.isPopupTrigger())
    {
      int x = ev.getX();
      int y = ev.getY();
      TreePath clickPath = tree.getPathForLocation(x, y);
      if(clickPath != null)
      {
        TemplateNode locNode = (TemplateNode)clickPath.getLastPathComponent();
        final xyz.sellevia.api.template.TemplateNode  t = locNode.template;
        
        JPopupMenu menu = new JPopupMenu();
        
        // A node whose template implements several of these types gets one item for each, each
        // followed by a separator.
        if(t instanceof TemplateQuery)
        {
          JMenuItem mi = new JMenuItem("View Expression...");
          // These command strings must be identical to the literals TemplateTree.actionPerformed
          // compares against.
          mi.setActionCommand("View Expression...");
          mi.addActionListener(tree);
          menu.add(mi);

          menu.addSeparator();
        }
        
        if(t instanceof LocationPathSet)
        {
          JMenuItem mi = new JMenuItem("View Location Paths...");
          mi.setActionCommand("View Location Paths...");
          mi.addActionListener(tree);
          menu.add(mi);

          menu.addSeparator();
        }
        
        if(t instanceof LocationRule)
        {
          JMenuItem mi = new JMenuItem("View Location Rule...");
          mi.setActionCommand("View Location Rule...");
          mi.addActionListener(tree);
          menu.add(mi);

          menu.addSeparator();
        }
        
        if(t instanceof AxisStep)
        {
          JMenuItem mi = new JMenuItem("View Location Step...");
          mi.setActionCommand("View Location Step...");
          mi.addActionListener(tree);
          menu.add(mi);

          menu.addSeparator();
        }
        
        JMenuItem mi = new JMenuItem("Show Template Location");
        mi.setActionCommand("Show Template Location");
        // The root has no template, so the menu still opens on it but this item is disabled.
        mi.setEnabled(t != null);
        mi.addActionListener(tree);
        menu.add(mi);

        tree.requestFocus();
        SwingUtils.showPopupWithinScreen(menu, tree, x, y);
      }
    }
  }

  @Override
  public final void mouseReleased(MouseEvent ev)
  {
    // This builds the same menu as mousePressed, for platforms that raise the popup trigger on
    // release. Any change to one menu must be made to the other.
    if(ev.isPopupTrigger())
    {
      int x = ev.getX();
      int y = ev.getY();
      TreePath clickPath = tree.getPathForLocation(x, y);
      if(clickPath != null)
      {
        TemplateNode locNode = (TemplateNode)clickPath.getLastPathComponent();
        final xyz.sellevia.api.template.TemplateNode  t = locNode.template;
        
        //
        // NOTE: code duplicated from mousePressed...
        //
        
        JPopupMenu menu = new JPopupMenu();
        
        if(t instanceof TemplateQuery)
        {
          JMenuItem mi = new JMenuItem("View Expression...");
          mi.setActionCommand("View Expression...");
          mi.addActionListener(tree);
          menu.add(mi);

          menu.addSeparator();
        }
        
        if(t instanceof LocationPathSet)
        {
          JMenuItem mi = new JMenuItem("View Location Paths...");
          mi.setActionCommand("View Location Paths...");
          mi.addActionListener(tree);
          menu.add(mi);

          menu.addSeparator();
        }
        
        if(t instanceof LocationRule)
        {
          JMenuItem mi = new JMenuItem("View Location Rule...");
          mi.setActionCommand("View Location Rule...");
          mi.addActionListener(tree);
          menu.add(mi);

          menu.addSeparator();
        }
        
        if(t instanceof AxisStep)
        {
          JMenuItem mi = new JMenuItem("View Location Step...");
          mi.setActionCommand("View Location Step...");
          mi.addActionListener(tree);
          menu.add(mi);

          menu.addSeparator();
        }
        
        JMenuItem mi = new JMenuItem("Show Template Location");
        mi.setActionCommand("Show Template Location");
        mi.setEnabled(t != null);
        mi.addActionListener(tree);
        menu.add(mi);

        tree.requestFocus();
        SwingUtils.showPopupWithinScreen(menu, tree, x, y);
      }
    }
  }

  @Override
  public final void mouseClicked(MouseEvent ev)
  {
    if(SwingUtilities.isLeftMouseButton(ev))
    {
      // Because the tree's toggle count is 100, a double click does not expand or collapse nodes
      // and is free for this action.
      if(ev.getClickCount() > 1)
      {
        int x = ev.getX();
        int y = ev.getY();
        TreePath clickPath = tree.getPathForLocation(x, y);
        // The path must already be selected, which the first click of the double click does
        // through the tree's default handling. Double clicks on empty space are ignored.
        if(clickPath != null && tree.isPathSelected(clickPath))
          tree.showTemplateLocation();
      }
    }
  }
  
  //------------------------------------------------------------------------------------------------------------------
}
