/*
 * Shows a tree of schema types that expands on demand, rooted at the owner's context element, and
 * lets the user toggle which elements are selected in the owner's shared helper map. Nodes are
 * created in treeWillExpand and marked against helper there. Each change to helper sets dirty,
 * notifies the owner and calls refreshIfDirty, which re-marks from the root and repaints. A popup
 * menu and keys offer info dialogs, selection toggling, select or clear all, and view switches;
 * view and display switches are only forwarded to the owner. Tree selection reaches the owner
 * through a SelectionSync queued on the event thread.
 */
package xyz.sellevia.tree;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.ToolTipTree;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.SwingUtils;

/**
 * Displays a tree of schema types in a schema.
 */
public final class ElementTree extends ToolTipTree
  implements ActionListener,
             KeyListener, MouseListener,
             TreeSelectionListener, TreeWillExpandListener {
  //=====  Member Variables  ==============================================

  ContextDialogModes            owner;
  /**
   * Fixed at construction; a view change goes through owner.setMode instead of changing this
   * field.
   */
  private int                   mode;
  private boolean               showDerived;
  private Element2              rootElement;
  private SchemaElementType[]   attributeTypes;
  /**
   * Set for modes 0, 1 and 4, and it turns on angled lines in updateLineStyle.
   */
  private boolean               flatRoot = false;

  /**
   * The map of selected items, or null.
   */
  private IntHashMap          helper;
  /**
   * True when helper may have changed since the nodes were last marked. It starts true so the
   * first refresh marks the tree.
   */
  private boolean             dirty;

  /**
   * Copies of the owner's display flags. rebuildModel compares them with the owner's current flags
   * to decide whether the nodes must be rebuilt.
   */
  private boolean             showAttributes;
  private boolean             showDerivedChildren;

  private DefaultTreeModel    model;
  private TypeTreeNode        rootNode;

  //------------------------------------------------------------------------
  // Construction
  /**
   * Creates a new instance.
   */
  ElementTree(
      ContextDialogModes    owner,
      int                   mode,
      boolean               showDerived) {

    this.owner = owner;
    this.mode = mode;
    this.showDerived = showDerived;

    rootElement = owner.getContextElement();
    attributeTypes = owner.getAttributeTypes();

    switch (mode) {

    // these modes start from the dependencies of the element's scope
    case 0:
    case 1:
      // Modes 0 and 1 replace the context element with the global element of its scope, and the
      // tree is rooted there.
      rootElement = rootElement.getScope().getGlobalElement();
      flatRoot = true;
      break;

    case 4:
      flatRoot = true;
      break;
    }

    // initialize state
    this.helper = owner.getHelper();
    dirty = true;
    showAttributes = owner.isShowingAttributes();
    showDerivedChildren = owner.isShowingDerivedChildren();

    rootNode = new TypeTreeNode(
        this, rootElement, attributeTypes, showDerived);
    model = new DefaultTreeModel(rootNode);
    setModel(model);
    getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);
    setCellRenderer(new TypeTreeRenderer(this));

    addTreeWillExpandListener(this);
    addTreeSelectionListener(this);
    addMouseListener(this);
    addKeyListener(this);

    setRootVisible(true);
    setShowsRootHandles(false);
    setToggleClickCount(100);  // disable toggling on double-click
    updateLineStyle();
    ToolTipManager.sharedInstance().registerComponent(this);
  }


  private void updateLineStyle() {
    // Connecting lines are drawn only for a flat root or when attributes are shown; otherwise the
    // line style is "None".
    if (flatRoot || showAttributes)
      putClientProperty("JTree.lineStyle", "Angled");
    else
      putClientProperty("JTree.lineStyle", "None");
  }


  final int getMode() {
    return mode;
  }


  final boolean isFlatRoot() {
    return flatRoot;
  }


  final boolean isShowingAttributes() {
    return showAttributes;
  }
  final boolean isShowingDerivedChildren() {
    return showDerivedChildren;
  }
  final ResourceCache getOwnerEditor() {
    return owner.getResourceCache();
  }


  final void markDirty() {
    dirty = true;
  }


  /**
   * Does nothing without helper, so a tree with no shared selection shows no marks.
   */
  final void refreshIfDirty() {
    if (helper != null  &&  dirty) {
      rootNode.updateMatch(helper);
      repaint();
      dirty = false;
    }
  }


  /**
   * If neither display flag changed, only the marks are refreshed. Otherwise a new root is built
   * from rootElement, marked at once when helper exists, and set on the model, which replaces
   * every old node.
   */
  final void rebuildModel() {
    if (showAttributes == owner.isShowingAttributes()  &&
        showDerivedChildren == owner.isShowingDerivedChildren())
      refreshIfDirty();
    else {
      showAttributes = owner.isShowingAttributes();
      showDerivedChildren = owner.isShowingDerivedChildren();
      rootNode = new TypeTreeNode(
          this, rootElement, attributeTypes, showDerived);
      if (helper != null) {
        rootNode.updateMatch(helper);
        dirty = false;
      }
      model.setRoot(rootNode);
      updateLineStyle();
    }
  }


  private void reselectElement(Element2 elem) {
    // Acts only when put returns null, meaning the element's index had no entry yet. Re-adding an
    // element that is already selected changes nothing and notifies no one.
    if (helper.put(elem.getIndex(), elem) == null) {
      dirty = true;
      owner.notifyChanged();
      refreshIfDirty();
    }
  }


  private void deselectElement(Element2 elem) {
    // Acts only when remove finds an entry for the element's index.
    if (helper.remove(elem.getIndex()) != null) {
      dirty = true;
      owner.notifyChanged();
      refreshIfDirty();
    }
  }


  /**
   * Toggles the lead node's element in helper: an unmarked node is added and a marked one is
   * removed. It does nothing without helper, without a lead path, on attribute nodes or on the
   * root.
   */
  private void expandSelectedInfo() {
    if (helper == null)
      return;

    // get element info for selected path
    TreePath lastPath = getLeadSelectionPath();
    if (lastPath == null)
      return;

    BaseTypeNode topObj = (BaseTypeNode) lastPath.getLastPathComponent();
    if (!(topObj instanceof TypeTreeNode))
      return;
    TypeTreeNode topInfo = (TypeTreeNode) topObj;
    if (topInfo.isRoot())
      return;

    scrollPathToVisible(lastPath);
    if (!topInfo.isMatch())
      reselectElement(
          topInfo.getElementInfo());
    else
      deselectElement(
          topInfo.getElementInfo());
  }


  final void refreshNode(TypeTreeNode node) {
    model.nodeStructureChanged(node);
  }


  @Override
  public final void valueChanged(TreeSelectionEvent event) {
    // pass the new selection to the owner later on the event queue
    EventQueue.invokeLater(new SelectionSync(this));
    // SelectionSync runs after this event has been handled and acts only if the tree still has
    // focus at that time.
    repaint();
  }

  @Override
  public final void treeWillExpand(TreeExpansionEvent event) {
    TypeTreeNode lastInfo = (TypeTreeNode)
      event.getPath().getLastPathComponent();
    // Children are created just before expansion and then marked, so newly created nodes show the
    // current selection.
    lastInfo.expand();
    if (helper != null)
      lastInfo.updateMatch(helper);
  }

  @Override
  public final void treeWillCollapse(TreeExpansionEvent event)
      throws ExpandVetoException {

    TypeTreeNode lastInfo = (TypeTreeNode)
      event.getPath().getLastPathComponent();
    // Vetoing here means the root can never be collapsed.
    if (lastInfo.isRoot())
      throw new ExpandVetoException(event);
  }



  @Override
  public final void mousePressed(MouseEvent event) {

    // on right button, focus and select the node under the mouse
    if (SwingUtilities.isRightMouseButton(event)
        ||  event.isPopupTrigger()) {

      requestFocus();
      TreePath path;
      // With no node under the mouse, Info then applies to the root.
      if ((path = getPathForLocation(event.getX(), event.getY())) != null)
        setSelectionPath(path);
      else  // (if not, make sure nothing is selected)
        clearSelection();
    }

    // invoke platform-specfic popup gesture
    if (event.isPopupTrigger())
      showPopupAt(event.getX(), event.getY());
  }


  @Override
  public final void mouseReleased(MouseEvent event) {

    // invoke platform-specfic gesture
    if (event.isPopupTrigger())
      showPopupAt(event.getX(), event.getY());
  }


  @Override
  public final void mouseClicked(MouseEvent event) {

    // when left button double-clicked on a node, toggle its selection
    if (SwingUtilities.isLeftMouseButton(event)
        &&  event.getClickCount() == 2) {

      // Toggles only when the double-click lands on a node. The node toggled is the lead
      // selection, which the first click set.
      if (getPathForLocation(event.getX(), event.getY()) != null)
        expandSelectedInfo();
    }
  }


  @Override
  public final void mouseEntered(MouseEvent event) {
  }


  @Override
  public final void mouseExited(MouseEvent event) {
  }



  /**
   * Rebuilds the whole menu on each call. The Info item is labelled with the node's kind, for
   * example "Attribute Info..." on an attribute, and with the root's kind when the click is off
   * any node. The selection items appear only when helper exists, and Toggle is enabled only on a
   * type node that is not a container.
   */
  private void showPopupAt(int x, int y) {
    BaseTypeNode  node = null;
    TypeTreeNode  typeNode = null;
    TreePath path;
    
    // if on a tree element, set focus there
    if ((path = getPathForLocation(x, y)) != null) {
      setSelectionPath(path);
      Object obj;
      if ((obj = path.getLastPathComponent())
          instanceof TypeTreeNode)
        typeNode = (TypeTreeNode) (node = (BaseTypeNode) obj);
      else
        node = (BaseTypeNode) obj;
    }
    JPopupMenu menu = new JPopupMenu();
    JMenuItem  item = new JMenuItem(
        (node != null ? node : rootNode).kindName() + "...");
    menu.add(item);
    item.setActionCommand("Info...");
    item.setAccelerator(KeyStroke.getKeyStroke(
        KeyEvent.VK_F1, KeyEvent.CTRL_MASK));
    item.addActionListener(this);
    
    menu.addSeparator();
    if (helper != null) {
      item = new JMenuItem("Toggle Selection");
      menu.add(item);
      item.setActionCommand("Toggle Selection");
      item.setAccelerator(KeyStroke.getKeyStroke(
          KeyEvent.VK_SPACE, 0));
      item.setEnabled(typeNode != null  &&  !typeNode.isContainer());
      item.addActionListener(this);
      
      menu.addSeparator();
      item = new JMenuItem("Clear All Selections");
      menu.add(item);
      item.setActionCommand("Clear All Selections");
      item.addActionListener(this);
      item.setEnabled(!helper.isEmpty());
      item = new JMenuItem("Select All");
      menu.add(item);
      item.setActionCommand("Select All");
      item.addActionListener(this);
      
      menu.addSeparator();
    }
    // Adds one radio item per mode the owner offers, with the mode number in its command, for
    // example "View: 2", which actionPerformed parses back.
    ButtonGroup  radios = new ButtonGroup();
    int[] modes = owner.getModes();
    for (int i = 0; i < modes.length; i++) {
      int m = modes[i];
      String label = "View: " + ContextDialogModes.MODE_LABELS[m];
      JRadioButtonMenuItem radio = new JRadioButtonMenuItem(label);
      radio.setSelected(mode == m);
      radio.setActionCommand("View: " + String.valueOf(m));
      radio.addActionListener(this);
      radios.add(radio);
      menu.add(radio);
    }
    menu.addSeparator();
    item = new JCheckBoxMenuItem("Show Attributes",
        owner.isShowingAttributes());
    menu.add(item);
    item.setActionCommand("Show Attributes");
    item.addActionListener(this);
    
    item = new JCheckBoxMenuItem("Show Derived Child Types",
        owner.isShowingDerivedChildren());
    menu.add(item);
    item.setActionCommand("Show Derived Child Types");
    item.addActionListener(this);

    requestFocus();
    SwingUtils.showPopupWithinScreen(menu, this, x, y);
  }


  @Override
  public final void actionPerformed(ActionEvent event) {
    String  command;
    
    if ((command = event.getActionCommand()) == "Toggle Selection") {
      TreePath path;
      TypeTreeNode info;
      path = getSelectionPath();
      info = (TypeTreeNode) path.getLastPathComponent();
      if (!info.isMatch())
        reselectElement(
            info.getElementInfo());
      else
        deselectElement(
            info.getElementInfo());
    }
    
    else if (command == "Select All") {
      // Select All replaces the whole selection. Mode 2 writes the root element's content and
      // other modes write its body, passing the derived-children flag along.
      helper.clear();
      if (mode == 2)
        rootNode.getElementInfo().writeContent(
            helper, showDerivedChildren);
      else
        rootNode.getElementInfo().writeBody(
            helper, showDerivedChildren);
      dirty = true;
      owner.notifyChanged();
      refreshIfDirty();
    }
    
    else if (command == "Clear All Selections") {
      if (!helper.isEmpty()) {
        helper.clear();
        dirty = true;
        owner.notifyChanged();
        refreshIfDirty();
      }
    }
    
    else if (command.startsWith("View: ")) {
      // If the number does not parse, the current mode is kept and still passed to owner.setMode.
      int newMode = mode;
      try {
        newMode = Integer.parseInt(command.substring(6));
      }
      catch (NumberFormatException ignore) { }
      owner.setMode(newMode);
    }
    
    else if (command.startsWith("Show Attributes")) {
      // The checkboxes only flip the owner's flags; the tree picks up the change when rebuildModel
      // sees the flags differ.
      owner.setShowAttributes(!owner.isShowingAttributes());
    }
    
    else if (command.startsWith("Show Derived Child Types")) {
      owner.setShowDerivedChildren(!owner.isShowingDerivedChildren());
    }
    
    else if (command == "Info...") {
      TreePath path = getSelectionPath();
      showInfo(path != null ? (BaseTypeNode) path.getLastPathComponent()
          : rootNode);
    }
    
  }


  @Override
  public final void keyPressed(KeyEvent event) {
    // press space to toggle the selection
    if (event.getKeyCode() == KeyEvent.VK_SPACE) {
      expandSelectedInfo();
    }
    else if (event.getKeyCode()
           == KeyEvent.VK_F1
        &&  (event.getModifiers() & KeyEvent.CTRL_MASK)  !=  0) {
      TreePath path = getLeadSelectionPath();
      if (path != null) {
        scrollPathToVisible(path);
        showInfo((BaseTypeNode) path.getLastPathComponent());
      }
    }
  }

  @Override
  public final void keyReleased(KeyEvent event) {
  }

  @Override
  public final void keyTyped(KeyEvent event) {
  }


  final void reselectRoot() {
    TreePath path = new TreePath(rootNode.getPath());
    setSelectionPath(path);
    scrollPathToVisible(path);
  }

  /**
   * Returns true once the node for the element, or for its attribute when attributes are shown, is
   * selected and scrolled to. The current selection is checked first; otherwise findNode searches
   * from the root. On failure the selection is cleared and false is returned.
   */
  final boolean selectElement(Element2 elem, AttributeDef attr) {
    if (elem == null)
      return false;

    // With attributes hidden, only the element node itself is looked for.
    if (!showAttributes)
      attr = null;

    // check currently-selected path
    TreePath currPath;
    BaseTypeNode lastInfo;
    if ((currPath = getSelectionPath()) != null  &&
        (lastInfo = (BaseTypeNode)
          currPath.getLastPathComponent()
        ).matches(elem, attr)) {

      makeVisible(currPath);
      ComponentUtil.scrollPathToVisibleLater(this, currPath);
      return true;
    }

    BaseTypeNode best;
    if ((best = rootNode.findNode(elem, attr)) != null) {

      TreePath path = new TreePath(best.getPath());
      setSelectionPath(path);
      makeVisible(path);
      ComponentUtil.scrollPathToVisibleLater(this, path);
      return true;
    }

    clearSelection();
    return false;
  }


  /**
   * @return  The element of the lead selected node, or null, if nothing
   *          is selected.
   */
  final Element2 getLeadElement() {
    // get element info for lead selected path
    TreePath lastPath;
    // Returns the element of whatever node leads the selection; for an attribute node this is its
    // owning element.
    if ((lastPath = getLeadSelectionPath()) == null)
      return null;

    BaseTypeNode topInfo = (BaseTypeNode)
        lastPath.getLastPathComponent();
    return topInfo.getElement();
  }


  private void showInfo(BaseTypeNode node) {
    TypeExplorerDialog dialog;

    // check if it's an element node
    if (node instanceof TypeTreeNode) {

      // get element info for the node
      Element2 leadElem = ((TypeTreeNode) node).getElementInfo();

      // get parent context
      Element2 context = null;
      // A parent context is used only in modes 0, 1, 2 and 4, and only when the parent is a type
      // node. Other modes, and the root, describe the element with a null context.
      if (node.getParent() instanceof TypeTreeNode) {
        switch (mode) {
        case 0:
        case 1:
        case 2:
        case 4:
          context = ((TypeTreeNode)
            node.getParent()).getElementInfo();
          break;
        }
      }

      // find explanation
      dialog = new TypeExplorerDialog(
          this, leadElem.describeRelation(
            context, null));
    }
    else {
      // get lead attribute
      AttributeDef attr = ((AttributeNode) node).getAttribute();
      // get current context info
      Element2 current = ((TypeTreeNode)
          node.getParent()).getElementInfo();
      // An attribute node's parent is its element's TypeTreeNode, so the documentation is written
      // for that element.
      dialog = new TypeExplorerDialog(this, attr.toDocumentation(current));
    }
    dialog.setTitle(node.kindName());
    dialog.show();
  }
}
