/*
 * Ties a SectionElement to a DocTree, a BlockPanel view and a context menu, and carries out that
 * menu's commands on both the element model and the tree. Nearly every method reads tree or item,
 * so bind must run before the node is used. Subclasses build their popup menus from the add...Item
 * helpers, which register this node as the ActionListener under a fixed action command.
 * actionPerformed dispatches on that command: it changes the element, mirrors the change in the
 * parent ContainerNode and marks the document modified. Property editing runs showProperties, then
 * createPropertiesDialog, then the subclass hook buildPropertiesDialog; an ActionEvent whose
 * source is a BaseDialog is treated as that dialog closing.
 */
package xyz.sellevia.ui;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.callsettings.StockSectionDialog;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * The base class for document components in a component tree.
 * Provides methods for managing the user interface for the document component.
 */

public abstract class ComponentNode
    extends DefaultMutableTreeNode
    implements ActionListener, Selectable {

    // REFERENCES
    protected DocTree tree = null;
    /**
     * Element modelled by this node, set by bind. The move, clone, sibling and copy-to-stock
     * commands cast it to AbstractStockSection, and getItem casts it to TemplateElement.
     */
    protected SectionElement item;

    // INTERNAL STATE
    protected boolean isNew = false;

    // VIEW MODEL
    protected BlockPanel view = null;

    Rectangle conditionIconBounds;

    /**
     * Set while the pointer is over the condition icon, and passed to the properties dialog;
     * showProperties resets this and overBreakIcon after every call, so each request lasts for one
     * dialog only.
     */
    boolean overConditionIcon = false;
    Rectangle breakIconBounds;
    /**
     * Same role as overConditionIcon but for the break icon: it is ORed into the confirm flag for
     * the dialog and cleared by showProperties after each call.
     */
    boolean overBreakIcon = false;


    /**
     * Leaves tree and item null; the node is not usable until bind has set them.
     */
    ComponentNode() {
    }


    /**
     * Subclasses override this to cache typed views of item, and they call super first so that
     * item is set before they cast it.
     */
    protected void bind (final DocTree tree, final SectionElement item) {
        this.tree = tree;
        this.item = item;
    }

    /**
     * Replaces only the tree reference and keeps the bound element.
     */
    void setTree (final DocTree tree) {
        this.tree = tree;
    }


    public DocTree getTree() {
        return tree;
    }


    /**
     * Casts the JTree model, so this throws ClassCastException if the tree uses any model other
     * than a DefaultTreeModel.
     */
    final DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) tree.getModel();
    }


    final TemplateFrame getEditor() {
        return tree.getDocument();
    }

    final SectionPane getContext() {
        return tree.getWindow();
    }


    public SectionElement getElement() {                           // returns SectionElement associated with this component
        return item;
    }


    /**
     * item.getKind() is used directly as an index into SECTION_NAMES, so the kind must be a valid
     * index; the same name also becomes the dialog title in showDialog and the argument of
     * createPropertiesDialog's title.
     */
    public String toString() {                                      // returns name of component type
        return SectionElement.SECTION_NAMES[item.getKind()];
    }


    public ThemeStyle getStyle() {                             // returns ThemeStyle used in rendering panel for this item
        return tree.styleFor(item);
    }


    /**
     * The base version returns null, so getView and getPreferredHeight depend on subclasses
     * overriding this to build a panel and store it in view, as ExpressionNode does.
     */
    protected BlockPanel createView() {
        return null;
    }

    /**
     * Returns the cached panel once one exists; otherwise it asks createView, which decides
     * whether to build and cache a panel.
     */
    public BlockPanel getView() {                            // returns BlockPanel used in rendering item
        return view != null ? view : createView();
    }


    /**
     * Only the header's preferred height counts, not the panel's body.
     */
    int getPreferredHeight() {
        return getView().getHeader().getPreferredSize().height;
    }


    /**
     * The root node, which has no parent, never reports collapsed; every other node reads
     * item.isSpecial, which setCollapsed changes through item.setCollapsed.
     */
    final boolean isCollapsed() {
        return getParent() != null && item.isSpecial();
    }

    // Updates the collapsed state of the item and its view, marking the document as changed.
    final void setCollapsed (final boolean collapsed) {
        // The flag, view.configure and the document change run only when the state actually
        // changes, so a repeated call with the same value does nothing; view must already have
        // been created.
        if (item.isSpecial() != collapsed) {
            item.setCollapsed(collapsed);
            tree.getDocument().addFlags(1);
            view.configure(collapsed);
        }
    }


    public final SelectionOwner getSelectionOwner() {
        return tree.getWindow();
    }

    public boolean isSelected() {                                  // returns whether item is selected in the window
        return tree.getWindow().isSelected(this);
    }

    public void select() {                                         // selects item in user interface
        tree.getWindow().setSelected(this);
    }


    /**
     * Brings the tree's selection in line with the window's: if the window holds this node as
     * selected, the tree selects its path; otherwise the whole tree selection is cleared, not only
     * this node.
     */
    public final void refresh() {
        if (isSelected())
            tree.setSelectionPath(new TreePath(getPath()));
        else
            tree.clearSelection();

        view.repaintHeader();
    }

    /**
     * Passes the force flag on to the view; reinsert passes true, while the dialog-closed and
     * Disabled paths pass false.
     */
    final void updateStatus (final boolean force) {
        view.updateStatus(force);
    }

    public boolean isDisabled() {
        return item.isDisabled();
    }


    /**
     * JTree.getPathBounds returns null when the path is not currently viewable, for example under
     * a collapsed ancestor.
     */
    Rectangle getBounds() {
        return getTree().getPathBounds(new TreePath(getPath()));
    }

    void notifyChanged() {
        getTree().refreshNode(this);
    }


    /**
     * Requests focus on the side list later, then expands the parent before revealing this node so
     * that the node can be scrolled to. Finally it selects the node and forces a status update.
     */
    void reinsert (final Vector v, final int type) {
        ComponentUtil.requestFocusLater(tree.getWindow().getSideList());

        final ContainerNode p;
        if ((p = (ContainerNode) getParent()) != null)
            tree.expandNode(p);

        tree.revealNode(this);
        select();

        updateStatus(true);
    }


    /**
     * Builds and returns a pop-up menu associated with the component.
     *
     * @return Pop-up menu for the component.
     */

    public abstract JPopupMenu getPopupMenu();

    /**
     * Items of kind 0 get no "Disabled" checkbox; otherwise the checkbox starts from isDisabled.
     * The "Properties..." item is added for every node.
     */
    final void addPropertiesItems (final JPopupMenu menu) {
        if (item.getKind() != 0) {
            final JCheckBoxMenuItem item1 = new JCheckBoxMenuItem("Disabled", isDisabled());
            menu.add(item1);
            item1.setActionCommand("Disabled");
            item1.addActionListener(this);
        }

        final JMenuItem item2 = new JMenuItem("Properties...");
        menu.add(item2);
        item2.setActionCommand("Properties...");
        item2.addActionListener(this);
    }

    /**
     * Cut, Copy to Stock, Clone and Delete are offered only when the node has a parent, so the
     * root can never be removed or duplicated from its menu.
     */
    final void addCutItem (final JPopupMenu menu) {
        if (getParent() != null) {
            final JMenuItem item = new JMenuItem("Cut");
            menu.add(item);
            item.setActionCommand("Cut");
            item.addActionListener(this);
        }
    }

    final void addCopyItem (final JPopupMenu menu) {
        final JMenuItem item = new JMenuItem("Copy");
        menu.add(item);
        item.setActionCommand("Copy");
        item.addActionListener(this);
    }

    void addCopyToStockItem (final JPopupMenu menu) {
        if (getParent() != null) {
            final JMenuItem item = new JMenuItem("Copy to Stock...");
            menu.add(item);
            item.setActionCommand("Copy to Stock...");
            item.addActionListener(this);
        }
    }

    final void addCloneItem (final JPopupMenu menu) {
        if (getParent() != null) {
            final JMenuItem item = new JMenuItem("Clone");
            menu.add(item);
            item.setActionCommand("Clone");
            item.addActionListener(this);
        }
    }

    /**
     * Offered only under a ContainerNode, and enabled only when the document clipboard holds
     * something that containsMatch accepts for this tree.
     */
    final void addPasteSiblingItem (final JPopupMenu menu) {
        if (getParent() instanceof ContainerNode) {
            final JMenuItem item = new JMenuItem("Paste Sibling");
            menu.add(item);
            item.setActionCommand("Paste Sibling");
            item.addActionListener(this);
            item.setEnabled(tree.getDocument().getClipboard().containsMatch(tree));
        }
    }

    final void addDeleteItem (final JPopupMenu menu) {
        if (getParent() != null) {
            menu.addSeparator();
            final JMenuItem item = new JMenuItem("Delete");
            menu.add(item);
            item.setActionCommand("Delete");
            item.addActionListener(this);
        }
    }

    /**
     * Enabled only when the parent's row index has more than one element, because with a single
     * element the wrap-around move would return the node to its own place. The trailing separator
     * is added only when there is a parent.
     */
    final void addMoveItems (final JPopupMenu menu) {
        final ContainerNode parent;
        if ((parent = (ContainerNode) getParent()) != null) {
            final int n = parent.getRowIndex().getElementCount();

            final JMenuItem item1 = new JMenuItem("Move Up", tree.getDocument().config.moveUpIcon);
            menu.add(item1);
            item1.setActionCommand("Move Up");
            item1.addActionListener(this);
            item1.setEnabled(n > 1);

            final JMenuItem item2 = new JMenuItem("Move Down", tree.getDocument().config.moveDownIcon);
            menu.add(item2);
            item2.setActionCommand("Move Down");
            item2.addActionListener(this);
            item2.setEnabled(n > 1);

            menu.addSeparator();
        }
    }


    /**
     * Reads the first 7 entries of SECTION_TYPE_IDS, so that array needs at least 7 elements. Each
     * item stores its type ID under "compType", which actionPerformed reads back; the command
     * string tells child insertion apart from sibling insertion.
     */
    final void addNewSectionMenu (final JPopupMenu menu, final String title, final String command) {
        final JMenu menu1 = new JMenu(title);
        menu.add(menu1);

        final int[] sectionTypes = TemplateElement.SECTION_TYPE_IDS;
        for (int i = 0; i < 7; i++)
        {
            final int type = sectionTypes[i];
            final String name = TemplateElement.TYPE_NAMES[type];

            final JMenuItem item = new JMenuItem(name, tree.getDocument().config.getSmallIcon(type));
            menu1.add(item);
            item.putClientProperty("compType", MathUtil.toInteger(type));
            item.setActionCommand(command);
            item.addActionListener(this);
        }
    }


    final void addNewSectionItem (final JPopupMenu menu) {
        addNewSectionMenu(menu, "New Section", "New Section");
    }

    final void addNewSiblingSectionItem (final JPopupMenu menu) {
        addNewSectionMenu(menu, "New Sibling Section", "New Sibling Section");
    }


    /**
     * Commands are compared with ==, which matches because the helpers call setActionCommand with
     * the same string literals and Java interns literals. A command string built at runtime would
     * match none of the branches.
     */
    public void actionPerformed (final ActionEvent e) {
        // events from a properties dialog signal that it has been closed
        if (e.getSource() instanceof BaseDialog) {
            final BaseDialog source;
            // Work is done only when the dialog reports finished; any other close just returns.
            // Clearing isNew means the next properties title no longer carries "(New)".
            if ((source = (BaseDialog) e.getSource()).isFinished()) {
                updateView();
                if (view != null)
                    view.refreshHeader();

                isNew = false;
                tree.getDocument().markModified();

                updateStatus(false);
            }

            return;
        }

        {
            final String key = e.getActionCommand();

            if (key == "Properties...") {
                showProperties();
                return;
            }

            else if (key == "Disabled") {
                // Toggles the item's disabled flag; the "Disabled" checkbox shows isDisabled, which
                // reads this flag.
                item.setDisabled(!item.isDisabled());
                // After the toggle, the tree row, header and status are refreshed and document
                // flag 2 is added.
                notifyChanged();

                view.refreshHeader();

                updateStatus(false);
                tree.getDocument().addFlags(2);
                return;
            }

            else if (key == "New Section" || key == "New Child Section") {
                final JMenuItem source;
                // The type comes from the "compType" client property set by addNewSectionMenu; the
                // base addChildOfType does nothing, so subclasses decide what a child is.
                final int type = (Integer) (source = (JMenuItem) e.getSource()).getClientProperty("compType");
                addChildOfType(type);

                return;
            }

            else if (key == "New Sibling Section") {
                final JMenuItem source;
                final int type = (Integer) (source = (JMenuItem) e.getSource()).getClientProperty("compType");
                // The new section is placed after this element in the model and inserted into the
                // tree at this node's index plus one, which keeps the two orders aligned. The
                // IconPaths arrays are indexed by the same type. showProperties runs before isNew
                // may be cleared, so the dialog shows "(New)".
                final AbstractStockSection section = tree.getDocument().getItemAt(type);

                ((AbstractStockSection) item).insertAfter(section);
                final ComponentNode node = tree.createFlaggedNode(section, true);

                final ContainerNode parent;
                (parent = (ContainerNode) getParent()).insertNode(node, parent.getIndex(this) + 1);
                tree.getDocument().markModified();

                if (IconPaths.opensDialog[type])
                    node.showProperties();
                if (!IconPaths.keepsNew[type])
                    node.isNew = false;

                return;
            }

            else if (key == "Move Up") {
                final ComponentNode self = this;
                final AbstractStockSection elem = (AbstractStockSection) item;
                final ContainerNode parent;
                final int n = (parent = (ContainerNode) getParent()).getRowIndex().getElementCount();
                final int i = parent.getIndex(self);
                final int index;

                // the first element wraps around to the last position
                if ((index = elem.getIndex()) == 0) {
                    elem.moveTo(n - 1);
                    parent.moveNode(self, i + n - 1);
                }
                else {
                    elem.moveTo(index - 1);
                    parent.moveNode(self, i - 1);
                }

                tree.getDocument().markModified();

                return;
            }

            else if (key == "Move Down") {
                final ComponentNode self = this;
                final AbstractStockSection elem = (AbstractStockSection) item;
                final ContainerNode parent;
                final int n = (parent = (ContainerNode) getParent()).getRowIndex().getElementCount();
                final int i = parent.getIndex(self);
                final int index;

                // the last element wraps around to the first position
                if ((index = elem.getIndex()) == n - 1) {
                    elem.moveTo(0);
                    parent.moveNode(self, i - n + 1);
                }
                else {
                    elem.moveTo(index + 1);
                    parent.moveNode(self, i + 1);
                }

                tree.getDocument().markModified();
                return;
            }

            else if (key == "Clone") {
                // Inserts a clone directly after this node; this node itself stays in place.
                replaceContent((AbstractStockSection) item.clone());
                return;
            }

            else if (key == "Cut") {
                // The clipboard receives a clone, so it does not depend on the element that is
                // then removed from the tree.
                tree.getDocument().getClipboard().setSelection(item.clone(), tree.getDocument());
                removeFromParent();
                return;
            }

            else if (key == "Copy") {
                tree.getDocument().getClipboard().setSelection(item.clone(), tree.getDocument());
                return;
            }

            else if (key == "Copy to Stock...") {
                // Sets a wait cursor and edits a copy of the element in the dialog, so the source
                // stays unchanged if the dialog is cancelled. Only on confirm is the copy added to
                // the stock sections and the document refreshed; bit 32 in fireDoneEvent's result
                // also opens its tab.
                final TemplateFrame frame = tree.getDocument();
                final AbstractStockSection source = (AbstractStockSection) item;
                final AbstractStockSection section;

                SwingUtils.setWaitCursor((Component) frame);
                final StockSectionDialog dialog = new StockSectionDialog(frame, (section = (AbstractStockSection) source.copy()), null, 48);
                dialog.show();
                if (dialog.isConfirmed()) {
                    frame.getStockSections().addElement(section);

                    frame.refreshDocument();

                    if ((dialog.fireDoneEvent() & 32) != 0)
                        frame.showItemTab(section);
                }

                return;
            }

            else if (key == "Paste Sibling") {
                // Pastes only if confirmValues returns true, and inserts a copy of the first
                // clipboard item after this node, so the clipboard can be pasted again.
                if (tree.getDocument().confirmValues())
                    replaceContent((AbstractStockSection) ((AbstractStockSection) tree.getDocument().getClipboard().getFirstItem()).copy());

                return;
            }

            else if (key == "Delete") {
                removeFromParent();
                return;
            }
        }
    }

    /**
     * When buildPropertiesDialog returns null, as the base version does, nothing is shown. The
     * icon flags are reset in either case, so each request lasts for one call only.
     */
    public void showProperties() {
        final TabbedDialog dialog;
        if ((dialog = createPropertiesDialog()) != null)
            showDialog(dialog, isNew | overConditionIcon | overBreakIcon);
        overConditionIcon = overBreakIcon = false;
    }

    /**
     * The status bar is claimed for this view before completeClose and released after it.
     */
    final void showDialog (final TabbedDialog dialog, final boolean confirm) {
        dialog.setTitle(SectionElement.SECTION_NAMES[item.getKind()]);
        dialog.setDialogTitle(toString());

        tree.getDocument().getStatusBar().claim(view);
        dialog.completeClose(confirm);
        tree.getDocument().getStatusBar().release(view);
    }

    /**
     * The wait cursor is set before the subclass builds the dialog. The title adds "(New)" while
     * isNew is set and takes toString as its argument.
     */
    final TabbedDialog createPropertiesDialog() {
        SwingUtils.setWaitCursor((Component) tree.getDocument());

        return buildPropertiesDialog(StringUtil.format(isNew ? "Properties of (New) %1%" : "Properties of %1%", toString()));
    }

    protected TabbedDialog buildPropertiesDialog (final String title) {
        return null;
    }

    protected void addChildOfType (final int type) {
    }


    /**
     * Model and tree are updated together: the new section goes after the old one in the model and
     * at this node's index plus one in the parent, and the document is marked modified.
     */
    private void replaceContent (final AbstractStockSection newSection) {
        final AbstractStockSection oldSection = (AbstractStockSection) item;

        oldSection.insertAfter(newSection);

        final ComponentNode newNode = tree.createNode(newSection);

        final ContainerNode parent;
        (parent = (ContainerNode) getParent()).insertNode(newNode, parent.getIndex(this) + 1);
        tree.getDocument().markModified();
    }

    /**
     * Overrides the DefaultMutableTreeNode method so that removal goes through
     * ContainerNode.removeNode; it needs a parent, which is why Cut and Delete are offered only
     * when one exists.
     */
    public void removeFromParent() {
        final ContainerNode parent;
        (parent = (ContainerNode) getParent()).removeNode(this);
    }


    /**
     * Casts the bound element, so it throws ClassCastException for elements that are not
     * TemplateElements.
     */
    public final TemplateElement getItem() {
        return (TemplateElement) item;
    }

    public final PropertyNode getType() {                          // returns TemplateElement.body
        return getItem().getBody();
    }


    /**
     * Starts at this node itself, so a RowNode returns itself; getParentRow starts at the parent
     * instead. Both return null when no RowNode is found.
     */
    final RowNode findContainer() {
        for (TreeNode vertex = this; vertex != null; vertex = vertex.getParent())
            if (vertex instanceof RowNode)
                return (RowNode) vertex;
        return null;
    }


    public final RowNode getParentRow() {
        TreeNode node = this;

        while ((node = node.getParent()) != null)
            if (node instanceof RowNode)
                break;

        return (RowNode) node;
    }


    /**
     * Does nothing until a view exists; otherwise it refreshes the content without forcing, then
     * repaints.
     */
    public void updateView()                                      // Updates view to display changes to the item.
    {
        final BlockPanel view;
        if (this.view != null) {
            (view = this.view).refreshContent(false);
            view.repaint();
        }
    }

}
