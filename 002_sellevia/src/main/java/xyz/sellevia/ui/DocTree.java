/*
 * JTree that shows a section element hierarchy as ComponentNode rows and turns mouse and tree
 * events into node actions. The constructor builds the root through createNode, which picks a node
 * class from each element's kind and binds the node to this tree, and then installs the custom UI,
 * the renderer and itself as every listener. A press selects a row, a double-click opens its
 * properties, and a popup trigger shows the node's menu; mouse movement sets each node's condition
 * and break icon hover flags. Expansion changes are written back to the node unless
 * updateExpansion is replaying stored states, and the root cannot be collapsed.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.ObjectFilter;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.SwingUtils;

final class DocTree extends JTree implements MouseListener, MouseMotionListener, 
    TreeExpansionListener, TreeSelectionListener, TreeWillExpandListener, ObjectFilter {

    private SectionPane window;
    private TemplateFrame model;
    private ResourceCache resources;

    private ComponentNode root;
    private DefaultTreeModel treeModel;

    /**
     * Total child indent in pixels, set to 20 in the constructor; NodeRenderer reads it to shift
     * its painted background.
     */
    int indent;
    /**
     * Extra vertical padding added in getPreferredSize and revealNode; it starts at 0.
     */
    int spacing = 0;

    DocTree(SectionPane window, SectionElement root) {
        this.window = window;
        model = window.getController();
        resources = model.getMessages();

        // The root node exists before the model because DefaultTreeModel takes it as its root;
        // setTree is called on it once the model is installed.
        this.root = createNode(root);
        this.treeModel = new DefaultTreeModel(this.root);
        setModel(treeModel);
        this.root.setTree(this);

        DocTree tree = this;
        BasicTreeUI ui = new HashColorTreeUI(tree, new Color(0x666699));
        tree.setUI(ui);
        tree.putClientProperty("JTree.lineStyle", "Angled");

        Icon expandedHandle = resources.getIcon("xyz/sellevia/icons/stree-expanded.gif");
        Icon collapsedHandle = resources.getIcon("xyz/sellevia/icons/stree-collapsed.gif");
        // The custom handle icons are installed only if both load; otherwise the UI keeps its
        // default handles.
        if (expandedHandle != null && collapsedHandle != null) {
            ui.setExpandedIcon(expandedHandle);
            ui.setCollapsedIcon(collapsedHandle);
        }
        tree.indent = 20;

        // The 20-pixel indent is split into 8 pixels left of the handle and 12 right of it.
        int left = 8,
            right = tree.indent - left;

        ui.setLeftChildIndent(left);
        ui.setRightChildIndent(right);

        // Single selection means valueChanged only ever deals with one lead path.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setCellRenderer(new NodeRenderer(tree));
        tree.setRowHeight(0); // node height = renderer's height

        // configuration complete; register listeners:
        tree.addMouseListener(tree);
        tree.addMouseMotionListener(tree);
        tree.addTreeWillExpandListener(tree);
        tree.addTreeExpansionListener(tree);
        tree.addTreeSelectionListener(tree);

        tree.setRootVisible(true);
        tree.setShowsRootHandles(false);
        tree.setToggleClickCount(100); // disable expand/collapse by click
        tree.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
        // The tree refuses focus, and mousePressed passes focus to the side list instead.
        tree.setRequestFocusEnabled(false);
    }

    @Override
    public final boolean isFocusTraversable() {
        return false;
    }

    @Override
    public final Dimension getPreferredSize() {
        Dimension prefSize;
        // For example, a row whose renderer content is 200 wide is reported as 200 +
        // Integer.MAX_VALUE / 2 + 3 plus its indent, and removing the half range leaves the true
        // width plus 3; the height gains spacing plus 4.
        if ((prefSize = super.getPreferredSize()) != null) {
            // removes the extra width that NodeRenderer adds to each row
            prefSize = new Dimension(prefSize.width - Integer.MAX_VALUE / 2,
                                     prefSize.height + spacing + 4);
        }
        return prefSize;
    }

    final SectionPane getWindow() {
        return window;
    }

    final TemplateFrame getDocument() {
        return window.getController();
    }

    /**
     * Maps element kind to node class: 0 PropertiesMenu, 1 to 5 TextNode, 6 AreaNode, 7
     * SectionNode, 8 ProcessingMenuFactory, 9 StepNode, 10 StockSectionNode, 11 OpenTemplateMenu,
     * 12 ExpressionNode. Only kinds 0 to 12 are mapped, and each new node is bound to this tree
     * and its element before it is returned.
     */
    final ComponentNode createNode(SectionElement item) {
        ComponentNode node = null;
        switch (item.getKind()) {
            case 0: {
                node = new PropertiesMenu();
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {
                node = new TextNode();
                break;
            }
            case 6: {
                node = new AreaNode();
                break;
            }
            case 7: {
                node = new SectionNode();
                break;
            }
            case 8: {
                node = new ProcessingMenuFactory();
                break;
            }
            case 9: {
                node = new StepNode();
                break;
            }
            case 10: {
                node = new StockSectionNode();
                break;
            }
            case 11: {
                node = new OpenTemplateMenu();
                break;
            }
            case 12: {
                node = new ExpressionNode();
                break;
            }
            default:
                break;
        }

        node.bind(this, item);

        return node;
    }

    /**
     * Works like createNode but sets isNew, which the properties dialogs use to choose their
     * opening tabs.
     */
    final ComponentNode createFlaggedNode(SectionElement item, boolean constructor) {
        ComponentNode node = createNode(item);
        node.isNew = true;
        return node;
    }

    public final ComponentNode getRoot() {
        return this.root;
    }

    final void refreshNode(ComponentNode node) {
        // nodeChanged makes JTree ask the renderer again for the row's size and repaint it, which
        // matters when a row's look depends on expansion.
        treeModel.nodeChanged(node);
    }

    final ThemeStyle styleFor(SectionElement item) {
        // Styles are looked up by element kind; iconFor takes the kind directly and returns the
        // icon for the enabled state.
        return model.config.getStyle(item.getKind());
    }

    final Icon iconFor(int category) {
        return model.config.getStyle(category).getIcon(false);
    }

    @Override
    public final boolean accepts(Object object) {
        return (object instanceof AbstractStockSection);
    }

    @Override
    public final void mousePressed(MouseEvent evt) {
        // Focus moves to the side list on every press, since the tree itself refuses focus.
        // Selection happens before the popup check, so the menu belongs to the pressed row.
        window.getSideList().requestFocus();
        TreePath path;
        if ((path = pathAt(evt.getX(), evt.getY())) != null) {
            setSelectionPath(path);
        }
        if (evt.isPopupTrigger()) {
            showPopup(evt.getX(), evt.getY());
        }
    }

    @Override
    public final void mouseReleased(MouseEvent evt) {
        // Popup triggers are checked on both press and release because platforms differ in which
        // event carries the trigger.
        if (evt.isPopupTrigger()) {
            showPopup(evt.getX(), evt.getY());
        }
    }

    /**
     * A left double-click calls showProperties. The toggle click count of 100 keeps JTree from also
     * expanding or collapsing the row.
     */
    @Override
    public final void mouseClicked(MouseEvent evt) {
        if (SwingUtilities.isLeftMouseButton(evt)) {
            TreePath path = pathAt(evt.getX(), evt.getY());
            if (evt.getClickCount() == 2 && path != null) {
                setSelectionPath(path);
                ComponentNode cNode = (ComponentNode)path.getLastPathComponent();
                cNode.showProperties();
            }
        }
    }

    @Override
    public final void mouseEntered(MouseEvent evt) {}

    @Override
    public final void mouseExited(MouseEvent evt) {
        TreePath path;
        // Only the row under the exit point, if any, has its hover flags cleared; the status text
        // is always cleared.
        if ((path = pathAt(evt.getX(), evt.getY())) != null) {
            ComponentNode node = (ComponentNode)path.getLastPathComponent();
            node.overConditionIcon = node.overBreakIcon = false;
        }
        window.getController().getStatusBar().clearStatus();
    }

    @Override
    public final void mouseDragged(MouseEvent evt) {}

    @Override
    public final void mouseMoved(MouseEvent evt) {
        TreePath path;
        if ((path = pathAt(evt.getX(), evt.getY())) != null) {
            ComponentNode cNode = (ComponentNode)path.getLastPathComponent();
            // NodeRenderer.paint stores icon bounds relative to the row, so the mouse point is
            // shifted by the row's origin before each test.
            Rectangle cBounds = getPathBounds(path);

            boolean overConditionIcon = false;
            // Null bounds mean the row has no such icon, so the flag stays false.
            if ((overConditionIcon = cNode.conditionIconBounds != null)) {
                overConditionIcon = cNode.conditionIconBounds.contains(evt.getX() - cBounds.x, 
                                               evt.getY() - cBounds.y);
            }
            cNode.overConditionIcon = overConditionIcon;
            boolean overBreakIcon = false;
            if ((overBreakIcon = cNode.breakIconBounds != null)) {
                overBreakIcon = cNode.breakIconBounds.contains(evt.getX() - cBounds.x, 
                                                      evt.getY() - cBounds.y);
            }
            cNode.overBreakIcon = overBreakIcon;
            // Refreshes the view so the new hover state shows at once.
            cNode.getView().refreshContent(false);
        } else {
            window.getController().getStatusBar().clearStatus();
        }
        window.getController().setCursor(null);
    }

    // returns the path of the row containing the point, or null
    private TreePath pathAt(int x, int y) {
        TreePath path;
        if ((path = getClosestPathForLocation(x, y)) != null) {
            Rectangle cellBounds = getPathBounds(path);
            // getClosestPathForLocation returns the nearest row even for points below the last row
            // or left of a row, so the point is checked against the row's left edge and vertical
            // span. The right edge is not tested, because rows are reported as extremely wide
            // anyway.
            if (x >= cellBounds.x && y >= cellBounds.y 
                && y < cellBounds.y + cellBounds.height) 
            {
                return path;
            }
        }
        return null;
    }

    private void showPopup(int x, int y) {
        JPopupMenu popup = null;
        TreePath path;
        if ((path = pathAt(x, y)) != null) {
            setSelectionPath(path);
            popup = ((ComponentNode)path.getLastPathComponent()).getPopupMenu();
        }
        // The popup stays null when no row is under the point, so nothing is shown.
        if (popup != null) {
            window.getController().setCursor(null);
            SwingUtils.showPopupWithinScreen(popup, this, x, y);
        }
    }

    final void expandNode(ComponentNode node) {
        expandPath(new TreePath(node.getPath()));
    }

    final void updateExpansion(ComponentNode node) {
        // suppressEvents keeps treeExpanded and treeCollapsed from writing state back, changing
        // the selection or refreshing the window while the stored states are replayed.
        suppressEvents = true;
        applyExpansion(node);
        suppressEvents = false;
    }

    private void applyExpansion(ComponentNode parentNode) {
        // Children are set before their parent because expandPath on a child also expands its
        // ancestors; handling the parent last leaves it in its own stored state, while JTree
        // remembers the expanded descendants of a collapsed path.
        for (Enumeration en = parentNode.children(); en.hasMoreElements();) {
            ComponentNode child = (ComponentNode)en.nextElement();
            if (!child.isLeaf()) {
                applyExpansion(child);
            }
        }
        TreePath path = new TreePath(parentNode.getPath());
        if (parentNode.isCollapsed()) {
            collapsePath(path);
        } else {
            expandPath(path);
        }
    }

    @Override
    public final void treeWillExpand(TreeExpansionEvent evt) {}

    @Override
    public final void treeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
        ComponentNode node = (ComponentNode)evt.getPath().getLastPathComponent();
        // Vetoing a collapse of the root keeps it expanded, and setShowsRootHandles(false) also
        // hides its handle.
        if (node.isRoot()) {
            throw new ExpandVetoException(evt);
        }
    }

    private boolean suppressEvents = false;

    @Override
    public final void treeExpanded(TreeExpansionEvent evt) {
        if (suppressEvents)
            return;

        // The new state is stored in the node, and ContentHost rows are refreshed because the
        // renderer draws their border and tags differently when expanded. The row is then selected
        // before the window refreshes.
        ComponentNode node = (ComponentNode)evt.getPath().getLastPathComponent();
        node.setCollapsed(false);
        if (node instanceof ContentHost) {
            refreshNode(node);
        }
        setSelectionPath(evt.getPath());
        window.refreshContent();
    }

    @Override
    public final void treeCollapsed(TreeExpansionEvent evt) {
        if (suppressEvents)
            return;

        // Mirrors treeExpanded with the collapsed state set to true.
        ComponentNode node = (ComponentNode)evt.getPath().getLastPathComponent();
        node.setCollapsed(true);
        if (node instanceof ContentHost) {
            refreshNode(node);
        }
        setSelectionPath(evt.getPath());
        window.refreshContent();
    }

    @Override
    public final void valueChanged(TreeSelectionEvent evt) {
        TreePath path;
        // A cleared selection leaves the lead path null; the tree is repainted either way, so the
        // old row loses its highlight.
        if ((path = evt.getNewLeadSelectionPath()) != null) {
            ComponentNode node = (ComponentNode)path.getLastPathComponent();
            node.select();
        }
        repaint();
    }

    final void revealNode(ComponentNode node) {
        Rectangle nodeBounds;
        // Node bounds include AreaNode's title row while it is expanded, as well as the renderer's
        // oversized width. The half range is removed and seven eighths of the rest is kept, so
        // content 157 wide gives 160 and then 140; the height is padded as in getPreferredSize.
        if ((nodeBounds = node.getBounds()) != null) {
            int width = (nodeBounds.width - Integer.MAX_VALUE / 2) * 7 / 8;
            int height = nodeBounds.height + spacing + 4;
            ComponentUtil.scrollRectToVisibleLater(this, 
                new Rectangle(nodeBounds.x, nodeBounds.y, width, height));
        }
    }
}
