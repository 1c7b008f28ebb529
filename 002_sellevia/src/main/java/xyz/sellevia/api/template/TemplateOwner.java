/*
 * Tree node that can hand back the template node it belongs to.
 */
package xyz.sellevia.api.template;

import xyz.sellevia.util.tree.TreeNode;

public interface TemplateOwner extends TreeNode
{
	public TemplateNode getTemplate();
}
