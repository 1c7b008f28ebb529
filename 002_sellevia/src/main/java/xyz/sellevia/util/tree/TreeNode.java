package xyz.sellevia.util.tree;

/**
 * A node of a tree that the generator walks: a template node or a store of values. The renderer
 * records the node it is working on as a TreeNode.
 */
public interface TreeNode
{
}
