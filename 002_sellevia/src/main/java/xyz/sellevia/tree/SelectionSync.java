package xyz.sellevia.tree;

import javax.swing.tree.TreePath;

/**
 * Passes the element selected in the tree to the tree's owner.
 */
final class SelectionSync implements Runnable {

  private ElementTree owner;

  SelectionSync(ElementTree tree) {
    owner = tree;
  }

  @Override
  public final void run() {
    // Only selections made while the tree has focus reach the owner. Selections set
    // programmatically on an unfocused tree are ignored.
    if (owner.hasFocus()) {

      // resolve lead node
      TreePath path;
      if ((path = owner.getSelectionPath()) != null) {
        BaseTypeNode info = (BaseTypeNode)
          path.getLastPathComponent();
        TypeTreeNode typeNode;
        // An attribute reports its element. An element that is not matched reports null.
        if (info instanceof TypeTreeNode)
          typeNode = (TypeTreeNode) info;
        else  // (attribute)
          typeNode = ((AttributeNode) info).getElementNode();

        // get the element
        owner.owner.setSelectedElement(
            typeNode.isMatch() ? typeNode.getElementInfo() : null);
      }
      else owner.owner.setSelectedElement(null);
    }
  }

}
