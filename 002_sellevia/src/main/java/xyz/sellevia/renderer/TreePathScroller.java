/*
 * Runnable that scrolls a tree to show a path, posted by ComponentUtil to run later on the event
 * queue.
 */
package xyz.sellevia.renderer;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

final class TreePathScroller implements Runnable
{
    private JTree    tree;
    private TreePath path;

    TreePathScroller(JTree tree, TreePath path) {
        this.tree = tree;
        this.path = path;
    }

    @Override
    public final void run() {
        tree.scrollPathToVisible(path);
    }
}
