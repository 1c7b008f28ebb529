/*
 * Base for row nodes whose view is a plain BlockPanel, created on first request and then reused.
 * It builds a fixed context menu and leaves only the items at its top to subclasses through
 * addHeaderItems.
 */
package xyz.sellevia.ui;

import javax.swing.JPopupMenu;

abstract class BaseNode extends ComponentNode implements RowNode {

    @Override
    protected final BlockPanel createView() {
        if (view == null) {
            view = new BlockPanel(this);
        }
        return view;
    }

    @Override
    public final JPopupMenu getPopupMenu() {
        JPopupMenu contextMenu = new JPopupMenu();
        addHeaderItems(contextMenu);
        contextMenu.addSeparator();
        // The root has no parent, so it gets neither the new-sibling item nor the separator after
        // it.
        if (getParent() != null) {
            addNewSiblingSectionItem(contextMenu);
            contextMenu.addSeparator();
        }
        addPropertiesItems(contextMenu);
        contextMenu.addSeparator();
        addMoveItems(contextMenu);
        addCutItem(contextMenu);
        addCopyItem(contextMenu);
        addCopyToStockItem(contextMenu);
        addCloneItem(contextMenu);
        addPasteSiblingItem(contextMenu);
        addDeleteItem(contextMenu);
        return contextMenu;
    }

    protected abstract void addHeaderItems(JPopupMenu contextMenu);
}
