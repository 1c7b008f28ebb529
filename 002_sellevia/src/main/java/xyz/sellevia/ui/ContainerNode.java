package xyz.sellevia.ui;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.ElementTypes;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.ObjectFilter;
import xyz.sellevia.util.StringUtil;

/**
 * Abstract tree node serving an element which contains a group of children 
 */
abstract class ContainerNode extends ComponentNode 
implements ObjectFilter {

	/**
	 * Instantiates and binds the node to the given element.
	 * Processes recursively and binds also the successor nodes
	 * for all child elements.
	 */
	@Override
	protected void bind(DocTree tree, SectionElement element) 
	{
		// super.bind must come first so that item is set before its children are iterated.
		super.bind(tree, element);
	
		// Create children nodes
		Iterator iter = item.iterateChildren();
		while (iter.hasNext()) {
			SectionElement aSelement = (SectionElement)iter.next();
			// Child nodes are added in the element's child order, so node index matches iteration
			// order.
			add(tree.createNode(aSelement));
		}
	}
	
	/**
	 * Sets the containing DocTree for this node and all its children
	 */
	@Override
	final void setTree(DocTree tree)
	{
		super.setTree(tree);
		
		// Every child is cast to ComponentNode; the new tree is propagated down the whole subtree.
		for (Enumeration e = children(); e.hasMoreElements(); ) {
			ComponentNode node = (ComponentNode)e.nextElement();
			node.setTree(tree);
		}
	} 
	
	/**
	 * Returns the view of this node.
	 * Creates the BoxPanel instance on first request.
	 */
	@Override
	protected final BlockPanel createView() 
	{
		// The panel is created once and reused; insertNode, removeNode and moveNode cast it to
		// BoxPanel.
		if (view == null) {
			view = new BoxPanel(this);
		}
		return view;
	}
	
	/**
	 * Returns the group into which new child elements are inserted
	 */
	protected abstract GroupElement getRowIndex();
	
	/**
	 * Returns the index in this node where new child nodes are inserted.
	 */
	protected abstract int getInsertIndex();

	// ----------------------------------------------------------------
	// Insertion of a newly created component
	// ----------------------------------------------------------------
	
	/**
	 * Adds the editor item of the given index as the first element 
	 * of the row group and inserts a node for it 
	 */
	@Override
	protected final void addChildOfType(int index)
	{
		DocTree tree = this.tree;
		AbstractStockSection child = 
			getEditor().getItemAt(index);
		// The element always goes first in the row group, but the node goes at getInsertIndex(),
		// which can be 1 when a header precedes the body.
		getRowIndex().insertElement(0, child);
		ComponentNode node = tree.createFlaggedNode(child, true); 
		insertNode(node, getInsertIndex());
		getEditor().markModified();
		if (IconPaths.opensDialog[index]) {
			node.showProperties();
		}
		if (IconPaths.keepsNew[index] == false) {
			// The flag arrays are indexed by the same editor item index; isNew is only ever
			// cleared here, never set.
			node.isNew = false;
		}
	} 

	// ----------------------------------------------------------------
	// Pasting objects
	// ----------------------------------------------------------------
	
	/**
	 * Adds the paste item to the popup and activates if the 
	 * clipboard contains a pastable object
	 */
	protected final void addPasteItem(JPopupMenu popup)
	{
		JMenuItem item = new JMenuItem("Paste Into");
		popup.add(item);
		item.setActionCommand("Paste Into");
		item.addActionListener(this);
		item.setEnabled(getEditor().getClipboard().containsMatch(this));
	} 
	

	/**
	 * Delegates the check to the tree
	 */
	@Override
	public boolean accepts(Object o)
	{
		final DocTree tree = this.tree;
		return tree.accepts(o);
	} 
	
	/**
	 * Copies the section from the clipboard into 
	 * the row group of this section 
	 */
	protected void paste()
	{
		Object content;
		TemplateFrame frame = getEditor();
		if ((content = frame.getClipboard().getFirstItem()) instanceof AbstractStockSection) 
		{
			// Declining the pending values aborts before anything is copied or inserted.
			if (getEditor().confirmValues() == false) {
				return;
			}
			// A copy is inserted, so the clipboard content can be pasted again.
			AbstractStockSection ss = 
				(AbstractStockSection)((AbstractStockSection)content).copy();
			getRowIndex().insertElement(0, ss);
			DocTree tree = this.tree;
			insertNode(tree.createNode(ss), getInsertIndex());
			frame.markModified();
		}
	} 
	
	/**
	 * Asks for confirmation if the replacement by the object 
	 * from the clipboard is OK.
	 * @return true if the existing object may be replaced
	 */
	protected final boolean confirmReplace(ComponentNode toReplace)
	{
		String message = StringUtil.format(
			"%1% already exists !\n"
			+"Would you like to replace it with the pasted one ?", 
			toReplace.getElement().toString());
		int answer = JOptionPane.showConfirmDialog(getEditor(), 
			message, "Confirmation", 
			JOptionPane.YES_NO_OPTION, 
			JOptionPane.QUESTION_MESSAGE);
		// Any answer other than YES, including closing the dialog, counts as a refusal.
		return (answer == JOptionPane.YES_OPTION);
	} 
	
	// ----------------------------------------------------------------
	// Processing popup events
	// ----------------------------------------------------------------

	/**
	 * Processes popup item events.
	 * ContainerNode recognizes only the <i>Paste into</i> item.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd == "Paste Into") {
			paste();
			return;
		}
		super.actionPerformed(e);
	}
	
	// ----------------------------------------------------------------
	// Tree modification
	// ----------------------------------------------------------------

	/**
	 * Inserts the given node into the mirror tree at the given position
	 */
	final void insertNode(ComponentNode newNode, int insAt)
	{
		final DocTree tree = this.tree;
		tree.expandNode(this);
		// The tree model and the box view receive the same index, so both stay in the same order.
		getTreeModel().insertNodeInto(newNode, this, insAt);
		tree.updateExpansion(this);
		final BoxPanel box = (BoxPanel)view;
		box.insertChild(newNode.createView(), insAt);
		if (ElementTypes.typeLevels[item.getDepth()] == 4) {
			RowNode pageNode = 
				ComponentUtil.findMatchingNode(findContainer());
			pageNode.updateView();
		}
		refreshStatus();
		// update message pane:
		getContext().refreshContent();
		// The new node is revealed last, after the view, the status and the messages are updated.
		tree.expandNode(newNode);
		tree.revealNode(newNode);
	} 
	
	final void appendNode(ComponentNode newNode)
	{
		// Appending uses the current child count, e.g. 3 children put the new node at index 3.
		insertNode(newNode, getChildCount());
	}
	
	/**
	 * Removes the given node from the mirror tree and its element 
	 * from this element
	 */
	final void removeNode(ComponentNode node)
	{
		// The page node is looked up before detaching, and it is refreshed only if the removal
		// succeeds.
		RowNode pn = null;
		if (ElementTypes.typeLevels[item.getDepth()] == 4) {
			pn = ComponentUtil.findMatchingNode(findContainer());
		}
		// When the element is not a child, nothing is marked modified and neither the tree nor the
		// view changes.
		if (item.removeSection(node.item) == false) {
			return;
		}
		getEditor().markModified();
		final DocTree tree = this.tree;
		tree.expandNode(this);
		getTreeModel().removeNodeFromParent(node);
		final BoxPanel box = (BoxPanel)view;
		// The node's view is removed by reference, not by index.
		box.removeChild(node.getView());
		if (pn != null) {
			pn.updateView();
		}
		refreshStatus();
		// update message pane:
		getContext().refreshContent();
	} 
	
	/**
	 * Moves the given node to the specified new position within the tree
	 */
	final void moveNode(ComponentNode childNode, int toIndex)
	{
		final DocTree tree = this.tree;
		// Only the node tree and the view are reordered here; the element's own child order is
		// left unchanged.
		getTreeModel().removeNodeFromParent(childNode);
		// The target index counts positions after removal; moving the first of four children to 2
		// makes it the third of the resulting list.
		getTreeModel().insertNodeInto(childNode, this, toIndex);
		tree.updateExpansion(this);
		final BoxPanel box = (BoxPanel)view;
		box.moveChild(childNode.getView(), toIndex);
		if (ElementTypes.typeLevels[item.getDepth()] == 4) {
			RowNode pageNode = 
				ComponentUtil.findMatchingNode(findContainer());
			pageNode.updateView();
		}
		refreshStatus();
		// update message pane:
		getContext().refreshContent();
		tree.expandNode(childNode);
		tree.revealNode(childNode);
	} 

	/**
	 * Attempts to find a child node for the given section element 
	 */
	final ComponentNode findChildFor(SectionElement element)
	{
		for (Enumeration e = children(); e.hasMoreElements(); ) {
			ComponentNode node = (ComponentNode)e.nextElement();
			// Matching is by identity; the result is null when no child wraps the element.
			if (node.item == element) {
				return node;
			}
		}
		return null;
	} 


	/**
	 * Recursive method for inserting this and its all children into the mirror tree. 
	 */
	@Override
	final void reinsert(Vector nodes, int sibpos)
	{
		// The position is decremented before the lookup, so super.reinsert also receives the
		// decremented value when no child matches the preceding sibling.
		if (sibpos > 0) {
			sibpos--;
			TemplateNode sib = (TemplateNode)nodes.get(sibpos);
			if (sib instanceof SectionElement) {
				for (Enumeration e = children(); e.hasMoreElements(); ) {
					ComponentNode node = (ComponentNode)e.nextElement();
					if (node.item == sib) {
						node.reinsert(nodes, sibpos); return;
					}
				}
			}
		}
		super.reinsert(nodes, sibpos);
	}
	
	// ----------------------------------------------------------------
	// Private stuff
	// ----------------------------------------------------------------

	/**
	 * Refreshes the row node of kind 17 found from the container 
	 * when this element carries a positive status value
	 */
	private void refreshStatus()
	{
		// A missing, non-numeric or non-positive value leaves everything unchanged; the kind-17
		// node is refreshed only if one is found.
		Object state = item.getPropertyValue(157286400);
		if (state instanceof Number) {
			int st = ((Number)state).intValue();
			if (st > 0) {
				final RowNode anAnc = findContainer();
				RowNode proxy = ComponentUtil.findNodeOfKind(anAnc, 17);
				if (proxy != null) {
					proxy.updateView();
				}
			}
		}
	} 

}
