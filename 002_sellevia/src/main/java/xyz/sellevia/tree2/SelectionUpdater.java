package xyz.sellevia.tree2;

import javax.swing.tree.TreePath;

/** Passes the location path of the selected node (if that node
 *  is marked as selected) to the owning control, while the tree
 *  has the focus.
 */
final
class SelectionUpdater implements Runnable {

    private SelectionTree tree;


    SelectionUpdater(SelectionTree tree) {
        this.tree = tree;
    }


    public final void run() {

        // Selection changes made while the tree lacks focus, for example by selectPaths or
        // revealPath, are not reported.
        if (tree.hasFocus()) {

            TreePath p = tree.getSelectionPath();

            if (p != null) {
                ItemNode n = (ItemNode) p.getLastPathComponent();

                // An unmarked lead node reports null.
                tree.owner.selectPath(
                    n.isSelected() ? n.getLocationPath() : null
                );
            }
            else {
                tree.owner.selectPath(null);
            }
        }
    }
}
