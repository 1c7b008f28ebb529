/*
 * A tree that groups search matches under their enclosing templates and lets the user inspect or
 * reveal them. setLocations walks from each matched template node up through its parents, reusing
 * tree nodes already made for shared ancestors, and attaches new chains under a synthetic root. It
 * can then restore an earlier selection from an index path returned by getSelectedPathIndices.
 * TreeMouseHandler builds context menus whose commands arrive in actionPerformed and open viewer
 * dialogs for the selected node. TreeKeyHandler and double clicks call showTemplateLocation.
 */
package xyz.sellevia.d.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import xyz.sellevia.api.template.TemplateMatch;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.d.assistant.ExpressionDialog;
import xyz.sellevia.tree2.LocationPathDialog;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.ToolTipTree;
import xyz.sellevia.d.step.ElementStepDialog;
import xyz.sellevia.d.step.LocationRuleDialog;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationPathSet;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.IdentityKey;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.StringUtil;

/*
 * Tree of the template locations found by a search.
 */

public final class TemplateTree extends ToolTipTree implements ActionListener
{
  //------------------------------------------------------------------------------------------------------------------

  BaseDialog frame;

  /**
   * The model and root are created once in the constructor. Later searches only replace the root's
   * children and reload.
   */
  private DefaultTreeModel model = null;
  private TemplateNode root;

  //------------------------------------------------------------------------------------------------------------------

  public TemplateTree(BaseDialog frame)
  {
    this.frame = frame;
    root = new TemplateNode();
    model = new DefaultTreeModel(root);
    setModel(model);

    Icon expandedIcon;
    Icon collapsedIcon;
    {
      ResourceCache messages = frame.getApp().getMessages();

      expandedIcon = messages.getIcon("xyz/sellevia/icons/expanded.gif");
      collapsedIcon = messages.getIcon("xyz/sellevia/icons/collapsed.gif");
    }

    // Custom expand and collapse icons are installed only when both resources are found. Otherwise
    // the look and feel's icons stay in place.
    if(expandedIcon != null && collapsedIcon != null)
    {
      BasicTreeUI ui = (BasicTreeUI)getUI();

      ui.setExpandedIcon(expandedIcon);
      ui.setCollapsedIcon(collapsedIcon);
    }

    putClientProperty("JTree.lineStyle", "Angled");

    ToolTipManager.sharedInstance().registerComponent(this);
    setCellRenderer(new TemplateTreeRenderer(this));
    // With a toggle count of 100, a double click never expands or collapses a node. This leaves
    // double clicks to TreeMouseHandler, which reveals the location instead.
    setToggleClickCount(100);
    // Single selection keeps getLastSelectedPathComponent meaningful for the selection-restore and
    // command code.
    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    addMouseListener(new TreeMouseHandler(this));
    addKeyListener(new TreeKeyHandler(this));
  }

  //------------------------------------------------------------------------------------------------------------------

  public final void clear()
  {
    root.removeAllChildren();
    model.reload(root);
  }

  /**
   * selPos is an index path from root to the previously selected node, or null. Each iterator
   * element must be a TemplateMatch.
   */
  public final void setLocations(Iterator locIter, int[] selPos)
  {
    int totalMatches = 0;
    // Nodes from the previous search are dropped before rebuilding, and the map below starts empty
    // on every call.
    root.removeAllChildren();

    final HashMap nodes = new HashMap();
    final IdentityKey key = new IdentityKey();

    while(locIter.hasNext())
    {
      TemplateMatch m = (TemplateMatch)locIter.next();

      xyz.sellevia.api.template.TemplateNode t = m.getNode();
      Vector items = m.getItems();

      int count = m.getCount();
      totalMatches += count;

      boolean expand = true;
      // The walk goes upward from the matched node. For C under B under A, where A is a
      // DocTemplate, the first match creates C, then B holding C, then A holding B, and A goes
      // under root. A later match D under B creates D, finds B and adds D to it, then sets last to
      // null. The walk keeps climbing to A, but nothing new is attached there.
      for(TemplateNode last = null;;)
      {
        TemplateNode e = (TemplateNode)nodes.get(key.wrap(t));

        if(e == null)
        {
          // create a new tree node...
          e = new TemplateNode(t, items, count);

          // from here only "first" must have that information...
          items = null;
          // Only the matched node keeps the items and count. The count is zeroed so created
          // ancestors show their bare key.
          count = 0;

          // update the map...
          nodes.put((IdentityKey)key.clone(), e);

          if(last != null)
            e.add(last);

          last = e;
        }
        else
        {
          if(last != null)
            e.add(last);

          last = null;
        }

        if(expand)
        {
          e.highlighted = true;
          expand = false;
        }

        // A DocTemplate or stock section ends the walk, and the chain is attached to root only if
        // its top node was newly created here.
        if(t instanceof DocTemplate || AbstractStockSection.isStockSection(t))
        {
          if(last != null)
            root.add(last);
          break;
        }

        // If the parents run out before a DocTemplate or stock section is reached, the nodes
        // created on this walk are not added under root.
        if((t = t.getParentNode()) == null)
          break;
      }
    }

    // The total sums getCount over all matches, not the number of tree nodes. For example, two
    // matches with counts 2 and 3 show "Found Locations (5)".
    root.setLabel(StringUtil.format("Found Locations (%1%)", String.valueOf(totalMatches)));
    setRootVisible(true);
    model.reload(root);
    ComponentUtil.expandAll(this, root);

    if(totalMatches > 0)
    {
      TemplateNode last = root;

      // An example: selPos {1,2} where root's child 1 now has only 2 children. The code steps back
      // to root and picks the first leaf of root's child 2 if it exists, otherwise root's last
      // leaf.
      if(selPos != null)
      {
        // use previous index path...
        for(int i = 0; i < selPos.length; i++)
        {
          if(selPos[i] >= last.getChildCount())
          {
            // previous index no longer exists; take the next leaf...
            for(--i; i >= 0; --i)
            {
              last = (TemplateNode)last.getParent();

              int nextSel = selPos[i] + 1;
              if(nextSel < last.getChildCount())
              {
                TemplateNode child = (TemplateNode)last.getChildAt(nextSel);
                last = (TemplateNode)child.getFirstLeaf();
                break;
              }
            }

            // no next leaf; select last leaf instead...
            if(i < 0)
              last = (TemplateNode)root.getLastLeaf();

            break;
          }

          last = (TemplateNode)last.getChildAt(selPos[i]);
          if(last.isLeaf())
            break;
        }
      }

      // The selection always ends on a leaf, which is the first leaf of the restored node, or of
      // root when there is no path.
      if(!last.isLeaf())
        last = (TemplateNode)last.getFirstLeaf();

      TreePath selPath = new TreePath(last.getPath());
      setSelectionPath(selPath);
      // Scrolling is deferred, presumably until the reload and expansion have laid out the rows.
      ComponentUtil.scrollPathToVisibleLater(this, selPath);
    }
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  public final void actionPerformed(ActionEvent ev)
  {
    final String cmd = ev.getActionCommand();

    // The commands are compared by reference. This matches because TreeMouseHandler sets them from
    // the same string literals, which Java interns. A command built at runtime would not match.
    if(cmd == "Show Template Location")
    {
      showTemplateLocation();
    }
    else if(cmd == "View Expression...")
    {
      final TemplateTree tree = this;

      TemplateNode locNode = (TemplateNode)tree.getLastSelectedPathComponent();
      if(locNode != null)
      {
        final xyz.sellevia.api.template.TemplateNode t = locNode.template;
        if(t instanceof TemplateQuery)
        {
          ExpressionDialog dialog = new ExpressionDialog(tree.frame, (TemplateQuery)t, true);
          // Only the node that was the match itself carries locations, so ancestor nodes open the
          // dialog without results.
          if(locNode.locations != null)
            dialog.setResults(locNode.locations);
          dialog.getExpressionPanel().setExpressionContext((Element2)((TemplateQuery)t).getElementType());
          dialog.setTitle(t.getKey());
          dialog.show();
        }
      }
    }
    else if(cmd == "View Location Paths...")
    {
      final TemplateTree tree = this;

      TemplateNode locNode = (TemplateNode)tree.getLastSelectedPathComponent();
      if(locNode != null)
      {
        final xyz.sellevia.api.template.TemplateNode t = locNode.template;
        if(t instanceof LocationPathSet)
        {
          Element2 elem = null;

          // take the element context of the nearest enclosing component that has one...
          xyz.sellevia.api.template.TemplateNode node = t.getParentNode();
          while(true)
          {
            if(node instanceof ForEachElement)
            {
              ForEachElement test = (ForEachElement)node;
              elem = test.getTargetEt();
              break;
            }
            
            if(node instanceof ElementContext)
            {
              elem = ((ElementContext)node).getContext();
              break;
            }

            node = node.getParentNode();
            if(node == null)
              break;
          }

          LocationPathDialog dialog = new LocationPathDialog(tree.frame, elem, (LocationPathSet)t);
          dialog.setTitle(t.getKey());
          dialog.show();
        }
      }
    }
    else if(cmd == "View Location Rule...")
    {
      final TemplateTree tree = this;

      TemplateNode locNode = (TemplateNode)tree.getLastSelectedPathComponent();
      if(locNode != null)
      {
        final xyz.sellevia.api.template.TemplateNode t = locNode.template;
        if(t instanceof LocationRule)
        {
          LocationRule rule = (LocationRule)t;

          Element2 elem = null;

          // element context of the rule's parent, if any...
          final xyz.sellevia.api.template.TemplateNode node = rule.getParentNode();
          // Unlike the location-path case, only the rule's direct parent is checked for an element
          // context.
          if(node instanceof ElementContext)
            elem = ((ElementContext)node).getContext();

          LocationRuleDialog dialog = new LocationRuleDialog(tree.frame, elem, rule, false);
          dialog.setTitle(rule.getKey());
          dialog.show();
        }
      }
    }
    else if(cmd == "View Location Step...")
    {
      final TemplateTree tree = this;

      TemplateNode locNode = (TemplateNode)tree.getLastSelectedPathComponent();
      if(locNode != null)
      {
        final xyz.sellevia.api.template.TemplateNode t = locNode.template;
        if(t instanceof AxisStep)
        {
          AxisStep axst = (AxisStep)t;
          // The step's parent is expected to be a LocationRule. The cast throws otherwise.
          LocationRule rule = (LocationRule)axst.getParentNode();

          Element2 elem = null;

          // element context of the rule's parent, if any...
          final xyz.sellevia.api.template.TemplateNode node = rule.getParentNode();
          if(node instanceof ElementContext)
            elem = ((ElementContext)node).getContext();

          // The rule resolves the step's context from the parent's element context, which may be
          // null.
          ElementStepDialog dialog = new ElementStepDialog(tree.frame, axst, rule.resolveContext(axst, elem), false);
          dialog.show();
        }
      }
    }
  }

  public final boolean hasSelectedLocation()
  {
    TemplateNode selTreeNode = (TemplateNode)getLastSelectedPathComponent();
    // The root counts as no location because it carries no template.
    return (selTreeNode != null && selTreeNode != root);
  }

  /**
   * This returns child indices from root down to the selection. For example, the third child of
   * root's second child gives {1,2}. It returns null for no selection or for the root, so
   * setLocations then falls back to the first leaf.
   */
  public final int[] getSelectedPathIndices()
  {
    TemplateNode selTreeNode = (TemplateNode)getLastSelectedPathComponent();
    if(selTreeNode != null)
    {
      int level = selTreeNode.getLevel();
      if(level > 0)
      {
        int sp[] = new int[level];

        TemplateNode node = selTreeNode;
        for(int i = level; --i >= 0;)
        {
          final TemplateNode parent = (TemplateNode)node.getParent();
          sp[i] = parent.getIndex(node);
          node = parent;
        }

        return sp;
      }
    }

    return null;
  }

  public final void showTemplateLocation()
  {
    TemplateNode locNode = (TemplateNode)getLastSelectedPathComponent();
    if(locNode != null)
    {
      final TemplateTree tree = this;
      // For the root, the template passed here is null.
      tree.frame.getApp().revealComponent(locNode.template);
    }
  }

  //------------------------------------------------------------------------------------------------------------------
}
