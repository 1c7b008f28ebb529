package xyz.sellevia.ui;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.d.panels.FinishExpressionPanel;
import xyz.sellevia.d.panels.InitExpressionPanel;
import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.FormattedElement;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.RepeatingSection;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.section.FormattingPanel;
import xyz.sellevia.ui.section.OptionsPanel;
import xyz.sellevia.ui.target.HypertextGroup;

/**
 * Tree-Node for a repeating-section element;
 * handles also the header, footer and else-block processing 
 */
class SectionNode extends ContainerNode 
implements RowNode {
	
	/**
	 * The bound object representing the data section
	 */
	private RepeatingSection section;
	
	/**
	 * Instantiates and binds the node to its element
	 */
	@Override
	protected final void bind(DocTree tree, SectionElement element)
	{
		super.bind(tree, element);
		// The section is assigned only after super.bind has created all child nodes, so
		// getInsertIndex and accepts must not run during that child creation.
		section = (RepeatingSection)element;
	}
	
	// ----------------------------------------------------------------
	// Popup menu
	// ----------------------------------------------------------------
	
	/**
	 * Returns the view popup menu 
	 */
	@Override
	public final JPopupMenu getPopupMenu()
	{
		JPopupMenu popup = new JPopupMenu();

		addNewSectionMenu(popup, 
			"New Child Section", // child
			"New Section"); // sibling
		// A sibling section can only be offered when this node has a parent.
		if (getParent() != null) {
			addNewSiblingSectionItem(popup);
		}
		popup.addSeparator();
		addPropertiesItems(popup);
	
		popup.addSeparator();
		addMoveItems(popup);
		addCutItem(popup);
		addCopyItem(popup);
		addCopyToStockItem(popup);
		addCloneItem(popup);
		addPasteItem(popup);
		addPasteSiblingItem(popup);
		addDeleteItem(popup);
		popup.addSeparator();
	
		JMenuItem 
		item = null;
		RepeatingSection section = this.section;
		int project = getEditor().getOutputLevel();

		// header, footer and else-block items are disabled 
		// for output level 2 with section kind 1
		boolean un3D = (project != 2 || section.getSubtypeId() != 1);

		// The enable flag uses the same condition under which accepts rejects header, footer and
		// else-block elements.
		item = new JCheckBoxMenuItem(
			SectionElement.SECTION_NAMES[3], 
			tree.iconFor(3), section.hasHeader());
		popup.add(item);
		item.setActionCommand("toggle-header");
		item.addActionListener(this);
		item.setEnabled(un3D);

		item = new JCheckBoxMenuItem(
			SectionElement.SECTION_NAMES[4], 
			tree.iconFor(4), section.hasFooter());
		popup.add(item);
		item.setActionCommand("toggle-footer");
		item.addActionListener(this);
		item.setEnabled(un3D);

		item = new JCheckBoxMenuItem(
			SectionElement.SECTION_NAMES[5], 
			tree.iconFor(5), section.hasElse());
		popup.add(item);
		item.setActionCommand("toggle-else-block");
		item.addActionListener(this);
		item.setEnabled(un3D);
		return popup;
	} 
	
	
	// ----------------------------------------------------------------
	// Paste
	// ----------------------------------------------------------------
	
	/**
	 * Accepts what the super class accepts and also header, footer 
	 * and else-block elements, unless the output level is 2 and 
	 * the section kind is 1.
	 */
	@Override
	public final boolean accepts(Object o)
	{
		if (super.accepts(o)) {
			return true;
		}
		if (o instanceof FormattedElement) {
			int project = getEditor().getOutputLevel();
			RepeatingSection sec = this.section;
			// This check runs only after super.accepts failed, so stock sections stay pasteable
			// even for output level 2 with section kind 1.
			boolean is2D = (project == 2 && sec.getSubtypeId() == 1); 
			if (is2D) { 
				return false; 
			}
			FormattedElement fe = (FormattedElement)o;
			switch (fe.getKind()) {
			case 3 : // header
			case 4 : // footer
			case 5 : // else-block
				return true;
			default: 
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Checks if the pasted object is a formatted-element and tries to 
	 * insert it as the header/footer/else-block, otherwise delegates 
	 * the call to the super class 
	 */
	@Override
	protected final void paste()
	{
		Object content;
		TemplateFrame frame = getEditor();
		if ((content = frame.getClipboard().getFirstItem()) instanceof FormattedElement) {
			FormattedElement fe = (FormattedElement)content;
			RepeatingSection section;
			FormattedElement copy;
			DocTree tree;
			ComponentNode tn, ins;
			switch (fe.getKind()) {
			case 3 : // header
				if (frame.confirmValues() == false) {
					return;
				}
				section = this.section;
				if (section.hasHeader()) {
					// An existing header is replaced only after confirmation; declining leaves
					// both the section and the tree unchanged.
					tn = findChildFor(section.getHeaderRaw());
					if (confirmReplace(tn) == false) {
						return;
					}
					removeNode(tn);
				}
				copy = fe.copy((ElementContext)section);
				section.setHeader(copy);
				tree = this.tree;
				// The header node always occupies index 0.
				insertNode(tree.createNode(copy), 0);
				getEditor().markModified();
				break;
			case 4 : // footer
				if (frame.confirmValues() == false) {
					return;
				}
				section = this.section;
				if (section.hasFooter()) {
					tn = findChildFor(section.getFooterRaw());
					if (confirmReplace(tn) == false) {
						return;
					}
					removeNode(tn);
				}
				copy = fe.copy((ElementContext)section);
				section.setFooter(copy);
				tree = this.tree;
				tn = tree.createNode(copy);
				// The footer sits last but before an else-block; with header, two body nodes and
				// else (4 children) it goes to index 3.
				int index = getChildCount();
				if(section.hasElse()) {
					index--;
				}
				insertNode(tn, index);
				getEditor().markModified();
				break;
			case 5 : // else-block
				if (frame.confirmValues() == false) {
					return;
				}
				section = this.section;
				if (section.hasElse()) {
					tn = findChildFor(section.getElseRaw());
					if (confirmReplace(tn) == false) {
						return;
					}
					removeNode(tn);
				}
				copy = fe.copy((ElementContext)section);
				section.setElse(copy);
				tree = this.tree;
				// The else-block node always goes last.
				appendNode(tree.createNode(copy));
				getEditor().markModified();
				break;
			default: 
				// Formatted elements of any other type fall through to the stock-section paste.
				super.paste();
			}
		}
		else {
			super.paste();
		}
	}
	
		
	// ----------------------------------------------------------------
	// Processing popup menu events
	// ----------------------------------------------------------------
	
	/**
	 * Processes popup events from the current popup menu 
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		ComponentNode node;
		DocTree tree;
		RepeatingSection section;
		FormattedElement fe;
		String cmd = e.getActionCommand();
		
		if (cmd == "toggle-header") {
			section = this.section;
			// Unlike paste, toggling does not call confirmValues and asks no confirmation before
			// removing.
			if (section.hasHeader()) {
				node = findChildFor(section.getHeaderRaw());
				removeNode(node);
			}
			else {
				fe = section.getHeader();
				getEditor().ensureDefaultItem(fe, section);
				tree = this.tree;
				insertNode(tree.createNode(fe), 0);
			}
			getEditor().markModified();
		}
			
		else if (cmd == "toggle-footer") {
			section = this.section;
			if (section.hasFooter()) {
				node = findChildFor(section.getFooterRaw());
				removeNode(node);
			}
			else {
				fe = section.getFooter();
				getEditor().ensureDefaultItem(fe, section);
				tree = this.tree;
				node = tree.createNode(fe);
				// The same footer placement as paste: last, but before an existing else-block.
				int index = getChildCount();
				if(section.hasElse()) {
					index--;
				}
				insertNode(node, index);
			}
			getEditor().markModified();
		}
		
		else if (cmd == "toggle-else-block") {
			section = this.section;
			if (section.hasElse()) {
				node = findChildFor(section.getElseRaw());
				removeNode(node);
			}
			else {
				appendNode(this.tree.createNode(section.getElse()));
			}
			getEditor().markModified();
		}
		
		else {
			super.actionPerformed(e);
		}
	}
	

	
	// ----------------------------------------------------------------
	// Viewer
	// ----------------------------------------------------------------

	@Override
	protected TabbedDialog buildPropertiesDialog(String title)
	{
		TemplateFrame rf = getEditor();
		TabbedDialog dialog = new TabbedDialog(rf, title);
		RepeatingSection es = section;
		// The component tab is preselected when the node is new or the pointer is over one of its icons.
		dialog.addTabSelected(
			new ComponentPanel(rf, es, isNew, overConditionIcon, overBreakIcon), 
			isNew | overConditionIcon | overBreakIcon);
		TabPanel fr = new TabPanel(rf, "Processing");
		fr.addTab(new InitExpressionPanel(rf, es));
		fr.addTab(new FinishExpressionPanel(rf, es));
		// Category 1 sections get a Processing tab without options, and no formatting or hypertext
		// tabs.
		if (es.getCategory() != 1) { 
			fr.addTab(new OptionsPanel(rf, es));
			dialog.addTab(fr);
			dialog.addTab(new FormattingPanel(rf, es, isNew));
			dialog.addTab(new HypertextGroup(rf, es, isNew));
		}
		else {
			dialog.addTab(fr);
		}
		return dialog;
	}
	
	/**
	 * Returns the body group of the bound section */
	@Override
	protected final GroupElement getRowIndex()
	{
		// New children go into the body group; header, footer and else-block are held apart from
		// it.
		return ((RepeatingSection)item).getBodyGroup();
	} 
	
	/**
	 * New child nodes are inserted after the header, if any */
	@Override
	protected final int getInsertIndex()
	{
		int ro;
		// A header occupies node index 0, so with a header the first body node sits at index 1
		// while its element is at body position 0.
		if (section.hasHeader()) {
			ro = 1;
		}
		else {
			ro = 0;
		}
		return ro;
	} 
		
	
}
