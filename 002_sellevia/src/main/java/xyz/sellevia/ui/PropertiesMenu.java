package xyz.sellevia.ui;

import javax.swing.JPopupMenu;

/**
 * Node of a placeholder section (kind 0). It has no header items of its own, so its popup menu
 * offers only the common items of BaseNode.
 */
final class PropertiesMenu extends BaseNode {

    @Override
    protected final void addHeaderItems(JPopupMenu contextMenu) {
    }
}
