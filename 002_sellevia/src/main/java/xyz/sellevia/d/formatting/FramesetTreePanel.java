/*
 * Edits a frameset as a tree. The left side shows one row per Frame, and the right side shows the
 * editor panel of the selected row. It works on a clone of the template's frameset and changes the
 * Frame objects and the tree model together, so the two structures stay in step. The
 * package-visible fields tree, splitPane and selectedNode are shared with the selection and key
 * listeners. A modified flag collects structural edits until hasChanged or writeSettings stores
 * the frameset.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.Frame;
import xyz.sellevia.element.FrameSet;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.renderer.ToolTipTree;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.SwingUtils;

public final class FramesetTreePanel extends SettingsPanel
    implements MouseListener
{
  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode rootNode;
  DefaultMutableTreeNode selectedNode;

  FrameSet frameset;
  private boolean modified;
  ToolTipTree tree;
  JSplitPane splitPane;

  public FramesetTreePanel(TemplateFrame frame)
  {
    super(frame);
    modified = false;
    tree = null;
    splitPane = null;
    selectedNode = null;
    setLayout(new BorderLayout());
    setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

    setGroup("Frameset Structure");
    DocTemplate template = frame.getTemplate();
    context = template.getRootEntityType();
    FrameSet t = template.getFrameSet();
    // A clone is edited, so the template keeps its frameset until hasChanged writes the result to
    // the configuration. With no template frameset, an empty one is used.
    frameset = (t != null) ? ((FrameSet)t.clone()) : new FrameSet();

    rootNode = createNode(frameset);
    treeModel = new DefaultTreeModel(rootNode);
    tree = new ToolTipTree(treeModel);

    ResourceCache cache = app.getMessages();
    Icon icon1 = cache.getIcon("xyz/sellevia/icons/expanded.gif");
    Icon icon2 = cache.getIcon("xyz/sellevia/icons/collapsed.gif");
    // The custom expand and collapse icons are applied only when both are found. Otherwise the
    // look-and-feel icons stay.
    if (icon1 != null && icon2 != null)
    {
      BasicTreeUI ui = ((BasicTreeUI)tree.getUI());
      ui.setExpandedIcon(icon1);
      ui.setCollapsedIcon(icon2);
    }

    tree.putClientProperty("JTree.lineStyle", "Angled");
    ToolTipManager.sharedInstance().registerComponent(tree);
    tree.setCellRenderer(new FramesetNodeRenderer(tree));
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.addTreeSelectionListener(new FramesetSelectionListener(this));
    tree.addKeyListener(new FramesetKeyListener(this));
    tree.addMouseListener(this);
    JScrollPane pane = new JScrollPane(tree);

    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pane, null);
    splitPane.setBorder(null);
    SwingUtils.trimDividerBorder(splitPane);
    add(splitPane, BorderLayout.CENTER);

    // This call must come after splitPane is built. Selecting the root fires the selection
    // listener, which puts the root's editor into the split pane.
    selectNode(rootNode);
    ComponentUtil.expandAll(tree, rootNode);
  }

  @Override
  public final String getTabName()
  {
    return "03101504";
  }

  /**
   * Builds the tree node for a Frame by recursion, one level per nesting depth. Each node's user
   * object is a new FrameNodePanel, which is given a back-link to its tree node. Children follow
   * the FrameSet's iteration order.
   */
  private DefaultMutableTreeNode createNode(Frame node)
  {
    FrameNodePanel panel = new FrameNodePanel(this, node);
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(panel);
    panel.setTreeNode(treeNode);

    if (node instanceof FrameSet)
    {
      FrameSet fs = (FrameSet)node;
      Iterator<Frame> it = fs.iterateFrames();
      while (it.hasNext())
        treeNode.add(createNode(it.next()));
    }
    return treeNode;
  }

  /**
   * The parent's Frame must be a FrameSet, or the cast fails. The child is added to the model
   * first, then inserted as the last tree child, and selected so its editor opens.
   */
  public final void addChild(DefaultMutableTreeNode parent, Frame child)
  {
    FrameNodePanel panel = (FrameNodePanel)parent.getUserObject();
    FrameSet parentNode = (FrameSet)panel.getNode();
    parentNode.addChild(child);

    DefaultMutableTreeNode node = createNode(child);
    int index = treeModel.getChildCount(parent);
    treeModel.insertNodeInto(node, parent, index);
    selectNode(node);
    modified = true;
  }

  public final void deleteNode(DefaultMutableTreeNode node, boolean confirm)
  {
    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
    // The root has no parent, so it can never be deleted here.
    if (parent == null) return;

    FrameNodePanel panel = (FrameNodePanel)node.getUserObject();
    Frame child = panel.getNode();
    String message = child.isFrameset() ? "Delete Frameset ?"
        : "Delete Frame ?";
    if (JOptionPane.showConfirmDialog(this, message,
        "Confirmation", JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE)
        != JOptionPane.YES_OPTION)
      return;

    // The node to select next is chosen before removal. It is the next sibling, else the previous
    // sibling, else the parent. Deleting the third of three children selects the second; deleting
    // an only child selects the parent.
    DefaultMutableTreeNode nextNode = node.getNextSibling();
    if (nextNode == null) nextNode = node.getPreviousSibling();
    if (nextNode == null) nextNode = parent;

    panel = (FrameNodePanel)parent.getUserObject();
    FrameSet parentNode = (FrameSet)panel.getNode();
    parentNode.removeChild(child);

    treeModel.removeNodeFromParent(node);
    selectNode(nextNode);
    modified = true;
  }

  /**
   * A null node clears the editor side instead of changing the tree selection.
   */
  public final void selectNode(DefaultMutableTreeNode node)
  {
    if (node != null)
    {
      TreePath path = new TreePath(node.getPath());
      tree.setSelectionPath(path);
      tree.scrollPathToVisible(path);
    }
    else
      splitPane.setRightComponent(null);
  }

  /**
   * Requires a current selection. It repaints that row after its editor changed the description or
   * icon, and it counts as a modification.
   */
  public final void refreshSelectedNode()
  {
    treeModel.nodeChanged(selectedNode);
    modified = true;
  }

  /**
   * Depth-first check that stops at the first editor panel reporting invalid input.
   */
  private boolean isNodeValid(DefaultMutableTreeNode node)
  {
    FrameNodePanel panel = (FrameNodePanel)node.getUserObject();
    if (!panel.isInputValid())
      return false;

    Enumeration<?> children = node.children();
    while (children.hasMoreElements())
    {
      if (!isNodeValid((DefaultMutableTreeNode)children.nextElement()))
        return false;
    }
    return true;
  }

  /**
   * Does not short-circuit. Every panel's applyChanges runs, even after an earlier one returned
   * true, so all pending edits reach their Frame objects.
   */
  private boolean hasModifiedNode(DefaultMutableTreeNode node)
  {
    boolean modified = false;

    FrameNodePanel panel = (FrameNodePanel)node.getUserObject();
    if (panel.applyChanges())
      modified = true;

    Enumeration<?> children = node.children();
    while (children.hasMoreElements())
    {
      if (hasModifiedNode((DefaultMutableTreeNode)children.nextElement()))
        modified = true;
    }
    return modified;
  }

  @Override
  public final boolean validatePage()
  {
    return isNodeValid(rootNode);
  }

  /**
   * Pending panel edits are applied first. Then the frameset is stored in the configuration and
   * the flag is cleared, so it returns true once for each batch of changes.
   */
  @Override
  public final boolean hasChanged()
  {
    if (hasModifiedNode(rootNode))
      modified = true;
    if (modified)
    {
      getConfig().setFrameSet(frameset);
      modified = false;
      return true;
    }
    return false;
  }

  @Override
  public final void mousePressed(MouseEvent event)
  {
    // A right click selects the row under the pointer first, so that the popup actions, which use
    // selectedNode, act on that row.
    if (SwingUtilities.isRightMouseButton(event) || event.isPopupTrigger())
    {
      tree.requestFocus();
      TreePath path = tree.getPathForLocation(event.getX(), event.getY());
      if (path != null)
        tree.setSelectionPath(path);
    }
    // The popup is checked on both press and release, because platforms differ in which of the two
    // events is the popup trigger.
    if (event.isPopupTrigger())
      showPopupMenu(event.getX(), event.getY());
  }

  @Override
  public final void mouseReleased(MouseEvent event)
  {
    if (event.isPopupTrigger())
      showPopupMenu(event.getX(), event.getY());
  }

  @Override
  public final void mouseClicked(MouseEvent event) {}

  @Override
  public final void mouseEntered(MouseEvent event) {}

  @Override
  public final void mouseExited(MouseEvent event) {}

  private void showPopupMenu(int x, int y)
  {
    TreePath path = tree.getPathForLocation(x, y);
    if (path == null) return;

    tree.setSelectionPath(path);
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
    FrameNodePanel panel = (FrameNodePanel)node.getUserObject();
    Frame frame = panel.getNode();
    JPopupMenu menu = new JPopupMenu();

    JMenuItem item;

    // Only framesets can take children, so the add items appear only for them.
    if (frame.isFrameset())
    {
      item = new JMenuItem("Add Frame");
      menu.add(item);
      item.setActionCommand("Add Frame");
      item.addActionListener(this);

      item = new JMenuItem("Add Frameset");
      menu.add(item);
      item.setActionCommand("Add Frameset");
      item.addActionListener(this);

      menu.addSeparator();
    }

    item = new JMenuItem("Delete");
    menu.add(item);
    item.setActionCommand("Delete");
    item.addActionListener(this);
    // Identity comparison with the current root frameset disables Delete for the root row.
    item.setEnabled(frame != frameset);

    tree.requestFocus();
    SwingUtils.showPopupWithinScreen(menu, tree, x, y);
  }

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    String actionCommand = event.getActionCommand();
    // Each command acts on selectedNode, which showPopupMenu set through the selection listener.
    // Commands not handled here go to the superclass.
    if (actionCommand == "Add Frame")
    {
      Frame frame = new Frame();
      addChild(selectedNode, frame);
    }
    else if (actionCommand == "Add Frameset")
    {
      FrameSet frameset = new FrameSet();
      addChild(selectedNode, frameset);
    }
    else if (actionCommand == "Delete")
      deleteNode(selectedNode, true);
    else
      super.actionPerformed(event);
  }

  @Override
  protected final void writeSettings(IntHashMap table)
  {
    // Pending panel edits are applied before the clone is stored under key 0, so the stored copy
    // includes them. Later edits do not change it.
    if (hasModifiedNode(rootNode))
      modified = true;
    table.put(0, frameset.clone());
  }

  @Override
  protected final void readSettings(IntHashMap table)
  {
    if (!frameset.isChildless())
      modified = true;
    
    FrameSet temp;
    // A stored frameset replaces the current one only if it has children. The tree is rebuilt and
    // fully expanded around it.
    if (!(temp = (FrameSet)table.get(0)).isChildless())
    {
      frameset = temp;

      rootNode = createNode(frameset);
      treeModel.setRoot(rootNode);
      selectNode(rootNode);
      ComponentUtil.expandAll(tree, rootNode);

      modified = true;
    }
  }

  @Override
  public final void resetSettings()
  {
    // Reset only has work to do when the frameset has children; canReset uses the same test.
    if (!frameset.isChildless())
    {
      frameset = new FrameSet();
      rootNode = createNode(frameset);
      treeModel.setRoot(rootNode);
      selectNode(rootNode);

      modified = true;
    }
  }

  @Override
  public final boolean canReset()
  {
    if (frameset.isChildless())
      return false;
    return true;
  }

  // Lets the tree's key listener pass unhandled keys on to this panel.
  void forwardKeyEvent(KeyEvent event)
  {
    processKeyEvent(event);
  }
}
