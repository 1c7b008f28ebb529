package xyz.sellevia.tree2;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.renderer.ToolTipProvider;

/** All SelectionTree node types extend this class.
 */
public abstract
class ItemNode extends DefaultMutableTreeNode
            implements Comparable, ToolTipProvider {

    protected SelectionTree tree = null;

    /**
     * The mark, independent of JTree selection. SelectionTree keeps it in step with its selected
     * vector.
     */
    private boolean     selected = false;


    ItemNode(SelectionTree tree) {
        this.tree = tree;
    }


    final void setSelected(boolean selected) {
        this.selected = selected;
    }

    final boolean isSelected() {
        return selected;
    }



    /**
     * Appends the location steps for a non-root node.
     */
    abstract
    void fillPaths(java.util.Vector v);


    ///// LOCATION PATH

    // (re)builds location path expression for this node
    //
    final
    xyz.sellevia.lpath.LocationPath getLocationPath() {

        java.util.Vector v = new java.util.Vector();

        if (isRoot()) {
            // The root's path is a single step over the document.
            v.add(new AxisStep(tree.getDocument(), 1));
        }
        else {
            fillPaths(v);
        }

        return new xyz.sellevia.lpath.LocationPath(v);
    }


    void loadChildren() {
        // to be overridden
    }


    public
    Enumeration children() {
        // Loading first means any enumeration sees children, even for nodes never expanded.
        loadChildren();
        return super.children();
    }

    abstract
    String getLabel();

    abstract
    void showInfo();



    // SORTING

    public
    int compareTo(Object o) {

        // The row difference orders nodes top to bottom. For example, this node at row 7 against
        // one at row 3 gives 4, so this sorts after. Hidden nodes have row -1 and sort first.
        ItemNode n1 = (ItemNode)o;
        ItemNode n2 = this;

        // sort order is the order in which
        // nodes appear on the screen (their rows)
        //

        return n2.tree.getRowForPath(new TreePath(n2.getPath()))
             - n2.tree.getRowForPath(new TreePath(n1.getPath()));
    }
}
