/*
 * Shows the owner's schema root as a lazily loaded tree whose nodes can be marked apart from
 * Swing's single selection. Marked nodes sit in a vector sorted by screen row. Space, a double
 * click or the context menu toggles the lead node's mark, and each change calls owner.refresh.
 * Each Swing selection change queues a SelectionUpdater, which reports the lead node's path to the
 * owner. selectPaths and collectPaths turn LocationPath arrays into marks and back. Children load
 * just before a node expands, and the root can't collapse.
 */
package xyz.sellevia.tree2;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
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

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.ToolTipTree;
import xyz.sellevia.util.ResourceCache;
import xyz.sellevia.util.SwingUtils;

/** Selection Tree control.
 */
public final
class SelectionTree extends ToolTipTree
        implements ActionListener,
                   KeyListener,
                   MouseListener,
                   TreeSelectionListener,
                   TreeWillExpandListener {

    /**
     * Package-visible so SelectionUpdater can call selectPath; its clearable flag gates every mark
     * change made in this class.
     */
    LocationPathPanel owner;
    private TypeInfoNode      root;
    private DefaultTreeModel  model;
    /**
     * Holds marked ItemNodes, re-sorted by row after each addition through ItemNode.compareTo, so
     * their order follows the screen.
     */
    private java.util.Vector  selected = new java.util.Vector(); // selected nodes



    SelectionTree(LocationPathPanel owner) {

        this.owner = owner;

        // initialize the tree model

        root = new TypeInfoNode(this, owner.getRoot());
        // The root's members are loaded before the model is built; every other node loads in
        // treeWillExpand.
        root.loadMembers();
        model = new DefaultTreeModel(root);

        setModel(model);


        // With single selection, the lead path is the only selected row, and toggling and info act
        // on it.
        getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION
        );


        // The renderer reads getSettings and the tree font in its constructor, so the owner and
        // font must already be available.
        setCellRenderer(new NodeRenderer(this));

        addTreeWillExpandListener(this);
        addTreeSelectionListener(this);
        addMouseListener(this);
        addKeyListener(this);


        // make root visible
        setRootVisible(true);
        setShowsRootHandles(false);


        // double clicks toggle the node selection
        // instead of expanding/collapsing the node
        setToggleClickCount(100);


        // enable tooltips
        ToolTipManager.sharedInstance().registerComponent(this);
    }



    final ResourceCache getSettings() {
        return owner.getIconLoader();
    }

    final DsmSchema getDocument() {
        return owner.getSchema();
    }



    /**
     * Used after a node's children are rebuilt, so that the views reload that subtree.
     */
    final void fireStructureChanged(ItemNode n) {
        model.nodeStructureChanged(n);
    }


    ///// JTree event handlers

    public final void valueChanged(TreeSelectionEvent e) {

        // update the owner later on the event queue
        EventQueue.invokeLater(new SelectionUpdater(this));

        // The renderer paints the lead row as selected, so the whole tree is repainted to update
        // both the old and the new lead rows.
        repaint();
    }


    /**
     * Children are loaded before expansion, so the model already holds them when the node opens.
     */
    public final void treeWillExpand(TreeExpansionEvent e) {
        ((ItemNode)e.getPath().getLastPathComponent()).loadChildren();
    }



    public final void treeWillCollapse(TreeExpansionEvent e)
                throws ExpandVetoException {

        // Vetoing every collapse of the root keeps the top level always visible.
        if (((ItemNode)e.getPath().getLastPathComponent()).isRoot()) {
            throw new ExpandVetoException(e);
        }
    }


    ///// MouseListener for context menu

    public final void mousePressed(MouseEvent e) {

        // A right press first moves the selection to the row under the pointer, so menu actions
        // target that row; pressing empty space clears it.
        if (SwingUtilities.isRightMouseButton(e)
                || e.isPopupTrigger()) {
            requestFocus();

            TreePath path = getPathForLocation(e.getX(), e.getY());

            if (path != null) {
                this.setSelectionPath(path);
            }
            else {
                clearSelection();
            }
        }

        // The popup trigger is checked on press here and on release below, since platforms differ
        // on which event carries it.
        if (e.isPopupTrigger()) {
            showPopupMenu(e.getX(), e.getY());
        }
    }


    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopupMenu(e.getX(), e.getY());
        }
    }

    public final void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)
                && e.getClickCount() == 2) {
                    // Double clicks on empty space do nothing; the raised toggle count keeps
                    // double clicks from expanding rows.
                    if (getPathForLocation(e.getX(), e.getY()) != null) {
                        toggleSelection();
                    }
        }
    }

    public final void mouseEntered(MouseEvent e) {
        // not used
    }

    public final void mouseExited(MouseEvent e) {
        // not used
    }


    private
    void showPopupMenu(int x, int y) {

        // Stays null over empty space; the info item then shows the root's label but is disabled.
        ItemNode node = null;

        TreePath path = getPathForLocation(x, y);

        if (path != null) {
            this.setSelectionPath(path);
            node = (ItemNode) path.getLastPathComponent();
        }

        JPopupMenu contextMenu = new JPopupMenu();
        JMenuItem  item;

        // SHOW SELECTED NODE INFO

        item = new JMenuItem(
            (node != null ? node : root).getLabel() + "..."
        );
        contextMenu.add(item);
        item.setActionCommand("Info...");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, KeyEvent.CTRL_MASK));
        item.setEnabled(node != null);
        item.addActionListener(this);


        contextMenu.addSeparator();


        // TOGGLE ITEM SELECTION

        item = new JMenuItem("Toggle selection");
        contextMenu.add(item);
        item.setActionCommand("Toggle selection");
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0));
        // Toggling needs both a clearable owner and a row under the pointer.
        item.setEnabled(owner.clearable && node != null);
        item.addActionListener(this);


        contextMenu.addSeparator();


        // CLEAR/RESET SELECTIONS
        //
        item = new JMenuItem("Clear all selections");
        contextMenu.add(item);
        item.setActionCommand("Clear all selections");
        item.addActionListener(this);
        // Clearing is offered only when at least one node is marked.
        item.setEnabled(owner.clearable && !selected.isEmpty());


        requestFocus();

        SwingUtils.showPopupWithinScreen(contextMenu, this, x, y);
    }


    ///// ActionListener

    public final void actionPerformed(ActionEvent e) {

        String cmd = e.getActionCommand();



        // MAKE / UNMAKE SELECTED

        if (cmd == "Toggle selection") {
            toggleSelection();
            return;
        }



        // CLEAR ALL SELECTIONS

        if (cmd == "Clear all selections") {
            clearSelections();
            return;
        }


        // SHOW METADATA

        if (cmd == "Info...") {
            // Falls back to the root when there is no lead row.
            ItemNode n;
            TreePath p = getLeadSelectionPath();
            n = p != null ? (ItemNode) p.getLastPathComponent() : root;
            n.showInfo();
            return;
        }

    }


    ///// KeyListener

    public final void keyPressed(KeyEvent e) {

        if (e.getKeyCode() == KeyEvent.VK_SPACE) {      // toggle selection
            toggleSelection();
            return;
        }

        // Ctrl+F1 scrolls the lead row into view before showing its info, and does nothing when
        // there is no lead row.
        if (e.getKeyCode() == KeyEvent.VK_F1         // metadata
                && (e.getModifiers()
                    & KeyEvent.CTRL_MASK) != 0) {

            TreePath p = this.getLeadSelectionPath();

            if (p != null) {
                this.scrollPathToVisible(p);
                ItemNode n = (ItemNode) p.getLastPathComponent();
                n.showInfo();
            }
            return;
        }
    }



    public final void keyReleased(KeyEvent e) {
        // not used
    }

    public final void keyTyped(KeyEvent e) {
        // not used
    }




    // MANAGE SELECTIONS



    ///// SELECTABLE NODE METHODS

    // Toggles the selection state of the node at the lead row.
    //
    final
    void toggleSelection() {

        // tree selection disabled?
        if (!owner.clearable) return;

        TreePath p = getLeadSelectionPath();

        if (p == null) return;

        ItemNode n = (ItemNode) p.getLastPathComponent();

        // Removing keeps the row order; adding re-sorts, e.g. marking row 5 and then row 2 gives
        // [row 2, row 5].
        if (n.isSelected()) {
            selected.removeElement(n);
            n.setSelected(false);
        }
        else {
            selected.add(n);
            java.util.Collections.sort(selected);
            n.setSelected(true);
        }

        // need to re-paint node only
        model.nodeChanged(n);


        // update state of the owner controls
        owner.refresh();
    }


    // Clears all selections.
    //
    private
    void clearSelections() {

        // Returns early, so owner.refresh is not called when nothing was marked.
        if (selected.isEmpty()) return;

        java.util.Enumeration e = selected.elements();

        while (e.hasMoreElements()) {
            ItemNode n = (ItemNode) e.nextElement();
            n.setSelected(false);
            model.nodeChanged(n);
        }

        // Emptied only after the enumeration finishes, so the loop does not iterate a changing
        // vector.
        selected.clear();

        owner.refresh();
    }



    // Marks the nodes matching the given paths as selected.
    //
    // Rules:
    //   (1) ignore nulls
    //   (2) skip unresolved valid paths, collect and return
    //       within the Vector for further processing
    //   (3) clear all selection prior applying paths
    //   (4) select first found node and make it visible
    //
    final
    Vector selectPaths(LocationPath[] paths) {

        // Stays null when paths is null or every path resolves.
        Vector unresolved = null;   // will "lazy instantiate" below

        if (paths != null) {

            // Old marks are dropped only when paths are given; a null argument keeps them and
            // returns null.
            clearSelections();

            for (LocationPath p : paths) {

                // add location step to select
                ItemNode n;

                if ((n = root.findNode(p.getStepEnumeration())) != null) {
                    selected.add(n);
                    n.setSelected(true);
                    model.nodeChanged(n);
                    // Expanding the ancestors gives the node a screen row, which the row-based
                    // sort below relies on.
                    this.makeVisible(new TreePath(n.getPath()));
                }
                else {
                    if (unresolved == null) {
                        unresolved = new Vector();
                    }
                    unresolved.add(p);
                }
            }


            if (!selected.isEmpty()) {

                java.util.Collections.sort(selected);

                // After sorting, the first element is the topmost marked node, which becomes the
                // Swing selection and is scrolled into view.
                ItemNode n = (ItemNode) selected.firstElement();
                TreePath p = new TreePath(n.getPath());

                setSelectionPath(p);
                ComponentUtil.scrollPathToVisibleLater(this, p);    // scroll-to
            }
        }

        // may be null
        return unresolved;
    }



    // Adds the location paths of all selected nodes to the given vector.
    //
    final
    void collectPaths(java.util.Vector v) {

        java.util.Enumeration e = selected.elements();

        while (e.hasMoreElements()) {
            // Paths come out in screen-row order, because the vector is kept sorted.
            v.add(((ItemNode) e.nextElement()).getLocationPath());
        }
    }


    // Returns current path from the lead row.
    //
    final
    LocationPath getLeadLocationPath() {

        TreePath p = getLeadSelectionPath();

        if (p == null) return null;

        ItemNode n = (ItemNode)p.getLastPathComponent();

        return n.getLocationPath();
    }


    final
    boolean containsPath(LocationPath path) {

        // The path is resolved from the root in the same way selectPaths does it.
        if (root.findNode(path.getStepEnumeration()) != null) {
            return true;
        }

        return false;
    }


    final
    void revealPath(LocationPath path) {

        ItemNode node;

        // find node by step path
        if ((node = root.findNode(path.getStepEnumeration())) != null) {

            TreePath p  = new TreePath(node.getPath());

            // Moves only the Swing selection; marks are unchanged, and a path that does not
            // resolve clears the selection.
            this.makeVisible(p);
            this.setSelectionPath(p);
            ComponentUtil.scrollPathToVisibleLater(this, p);
        }
        else {
            clearSelection();
        }
    }
}
