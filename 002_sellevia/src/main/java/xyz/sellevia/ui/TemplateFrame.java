/*
 * A Swing window that edits one document template at a time. The constructor registers the window
 * with its DesignerManager and builds the tab pane and menu bar, and every menu item reports to
 * actionPerformed, which dispatches on the action command string. openTemplate adds the template
 * itself as tab 0, stock sections open as further tabs through showItemTab, and several commands
 * always act on tab 0. Edits pass through editItem or insertItems into the template's
 * StockSections, then refreshDocument redraws every tab and addFlags marks the template modified,
 * which enables Save and notifies the manager. updateMenus enables or hides menus according to
 * whether a template is loaded, and the Reopen and Window menus are rebuilt from the manager's
 * lists.
 */
package xyz.sellevia.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import xyz.sellevia.api.MessageHandler;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.WindowTemplateAction;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.dsm.DsmManager;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.AreaElement;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.ElementTypes;
import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.element.ShapeNode;
import xyz.sellevia.element.StockSections;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.element.TemplateComponent;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.d.assistant.AssistantDialog;
import xyz.sellevia.d.assistant.ReferenceTreePanel;
import xyz.sellevia.d.find.FindTemplateDialog;
import xyz.sellevia.ui.formatting.StylesDialog;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.callsettings.StockSectionDialog2;
import xyz.sellevia.callsettings.StockSectionDialog;
import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.DocumentInfoDialog;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * The frame is the ActionListener of its menu items and the MenuListener of the File, Edit and New
 * Stock-Section menus, so menuSelected can refill or re-enable entries just before a menu opens.
 */
@SuppressWarnings("deprecation")
public final class TemplateFrame extends JFrame implements ActionListener, MenuListener {
	
	/**
	 * Only handed out through getLock; this class never synchronizes on it.
	 */
	private Object lock = new Object();
	
	DesignerManager workspace;        // backlink to Designer Manager
	public Theme config;               // settings of the designer
	
	/**
	 * Null means no template is loaded; updateMenus, hasTemplate and the File-menu guards test it,
	 * but many accessors below dereference it without a check.
	 */
	DocTemplate template = null;         // the edited template
	/**
	 * Each tab component is a SectionPane, and tab 0 holds the template's own section; the pane is
	 * only in the content area while a template is open.
	 */
	JTabbedPane tabs = null;
	StatusSplitPane statusBar;       // status bar component
	/**
	 * Cleared by closeTemplate; when set, refreshDocument asks it to rebuild its stock-section
	 * list.
	 */
	public ReferenceTreePanel selectionHandler = null;
	
	/**
	 * Reset to -1 by closeTemplate; this class does not read it.
	 */
	public int activeIndex = -1;
	
	// menu components
	private JMenu fileMenu;
	/**
	 * Emptied and refilled by menuSelected each time the File menu opens.
	 */
	private JMenu reopenMenu;
	private JMenuItem closeItem;
	private JMenuItem saveItem;
	private JMenuItem saveAsItem;
	/**
	 * Enabled from the manager's unsaved state when the window is built; this class does not
	 * change it afterwards.
	 */
	JMenuItem saveAllItem;
	private JMenuItem renameItem;
	private JMenuItem propertiesItem;
	private JMenu editMenu;
	private JMenu newStockMenu;
	/**
	 * Enabled by menuSelected only when exactly one clipboard entry matches the template's stock
	 * sections.
	 */
	private JMenuItem pasteItem;
	private JMenuItem generatorItem;
	private JMenu windowMenu;
	/**
	 * This item and closeAllItem are not placed in the Window menu here; rebuildWindowMenu adds
	 * both at its top on every rebuild.
	 */
	private JMenuItem minimizeAllItem;
	private JMenuItem closeAllItem;
	private JMenuItem assistantItem;
	
	/**
	 * Pixel width derived from the template's root properties by computePreferredWidth, never
	 * below 300.
	 */
	private int preferredWidth;          // preferred width of the designer view
	
	/**
	 * When non-null, getQueryContext returns this instead of the template's own query context.
	 */
	private QueryState queryOverride = null;
	

	/**
	 * The window joins the manager's window list first, so Window-menu indexes and the
	 * multi-window Close check see it from the start.
	 */
	TemplateFrame(DesignerManager appManager) {
		workspace = appManager;
		config = appManager.getSettings();
		appManager.windows.add(this);	// register with the manager
		// Swing will not hide or dispose the window by itself; the close request is left to
		// FrameWindowListener.
		setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
		addWindowListener(new FrameWindowListener(this));
		
		// The four listeners receive this frame so they can reach the tabs and menus; the pane is
		// added to the content area only by openTemplate.
		tabs = new JTabbedPane(); 
		tabs.setBorder(new EmptyBorder(0, 0, 3, 1));
		tabs.addMouseListener(new TabMouseListener(this));
		tabs.addMouseMotionListener(new TabMouseMotionListener(this));
		tabs.addFocusListener(new TabFocusListener(this));
		tabs.addChangeListener(new TabChangeListener(this));

		// The engine configuration is refreshed and its messages shown with this frame as parent
		// before any menu is built.
		DocumentEngine cfg = workspace.getConfig();
		cfg.refreshAll();
		cfg.showMessages(this, false, true);

	    // create window status bar
	    statusBar = new StatusSplitPane();
	    getContentPane().add(statusBar, BorderLayout.SOUTH);
	    
		// create menu bar
	    // ---------------------------
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		JMenuItem item;

		// File menu
		// --------------
		menuBar.add(fileMenu = new JMenu("File"));
		fileMenu.setMnemonic('F');
		fileMenu.addMenuListener(this);
	    item = new JMenuItem("New Template..."); 
	    item.setActionCommand("New Template...");
		item.addActionListener(this);
	    fileMenu.add(item);
	    fileMenu.addSeparator();
	    item = new JMenuItem("Open..."); 
	    item.setActionCommand("Open...");
	    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		item.addActionListener(this);
	    fileMenu.add(item);
	    fileMenu.add(reopenMenu = new JMenu("Reopen"));  // filled by menuSelected()
		item = new JMenuItem("Close");
		item.setActionCommand("Close");
		item.addActionListener(this);
	    fileMenu.add(item);
	    closeItem = item;

		fileMenu.addSeparator();
		item = new JMenuItem("Save");
		item.setActionCommand("Save");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		item.addActionListener(this);
	    fileMenu.add(item);
	    saveItem = item;
		item = new JMenuItem("Save As...");
		item.setActionCommand("Save As...");
		item.addActionListener(this);
	    fileMenu.add(item);
	    saveAsItem = item;
		item = new JMenuItem("Save All");
		item.setActionCommand("Save All");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
		item.addActionListener(this);
		// Save All reflects unsaved changes in any window of the manager, not only this one.
		item.setEnabled(workspace.hasUnsavedChanges());
	    fileMenu.add(item);
	    saveAllItem = item;
		
		fileMenu.addSeparator();
		item = new JMenuItem("Rename...");
		item.setActionCommand("Rename...");
		item.addActionListener(this);
	    fileMenu.add(item);
	    renameItem = item;
		item = new JMenuItem("Properties...");
		item.setActionCommand("Properties...");
		// Both Properties items use F4 and the same command, so they do the same thing; the Edit
		// menu copy stays reachable while the File one is disabled only if the Edit menu is
		// visible.
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
		item.addActionListener(this);
	    fileMenu.add(item);
	    propertiesItem = item;
	    fileMenu.addSeparator();
		item = new JMenuItem("Exit");
		item.setActionCommand("Exit");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK));
		item.addActionListener(this);
	    fileMenu.add(item);

	    // Edit menu
		// --------------
	    JMenu menu = new JMenu("Edit");
		menu.setMnemonic('E');
		menu.addMenuListener(this);
		item = new JMenuItem("Properties...");
		item.setActionCommand("Properties...");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
		item.addActionListener(this);
	    menu.add(item);
		item = new JMenuItem("Parameters...");
		item.setActionCommand("Parameters...");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
		item.addActionListener(this);
	    menu.add(item);
	    item = new JMenuItem("Styles...");
		item.setActionCommand("Styles...");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
		item.addActionListener(this);
	    menu.add(item);

	    menu.addSeparator();
		item = new JMenuItem("Stock...");
		item.setActionCommand("Stock...");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
		item.addActionListener(this);
	    menu.add(item);
	    // createNewStockMenu also assigns pasteItem and newStockMenu, which menuSelected reads, so
	    // it must run before the menu can open.
	    menu.add(createNewStockMenu(this));

	    menu.addSeparator();
	    item = new JMenuItem("Find...");
	    item.setActionCommand("Find...");
	    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
	    item.addActionListener(this);
	    menu.add(item);
	    editMenu = menu;
		menuBar.add(menu);
		
	    // Tools menu
		// --------------
		menu = new JMenu("Tools");
		menu.setMnemonic('T');
		item = new JMenuItem("Generator...");
		item.setActionCommand("Generator...");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
		item.addActionListener(this);
	    menu.add(item);
	    generatorItem = item;
	    menu.addSeparator();
		item = new JMenuItem("Unicode Character...");
		item.setActionCommand("Unicode Character...");
		item.addActionListener(this);
	    menu.add(item);
		menuBar.add(menu);
		
		// Window menu (its items are added by rebuildWindowMenu())
		// --------------
		windowMenu = new JMenu("Window");
		windowMenu.setMnemonic('W');
		item = new JMenuItem("Minimize All");
		item.setActionCommand("Minimize All");
		item.addActionListener(this);
		minimizeAllItem = item;
		item = new JMenuItem("Close All");
		item.setActionCommand("Close All");
		item.addActionListener(this);
		closeAllItem = item;
		menuBar.add(windowMenu);
		
		// Help menu
		// --------------
		menu = new JMenu("Help");
		menu.setMnemonic('H');
		item = new JMenuItem("Assistant...");
		item.setActionCommand("Assistant...");
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		item.addActionListener(this);
		menu.add(item);
		assistantItem = item;

		menu.addSeparator();
		item = new JMenuItem("About...");
		item.setActionCommand("About...");
		item.addActionListener(this);
	    menu.add(item);
		menuBar.add(menu);

		// enable/disable menu items
		updateMenus();
		// update title bar
		updateTitle();
	}
	
	
	public final Object getLock() { return lock; }

	
	/**
	 * With a template the title reads "<product> -- <relative path>", for example "Product --
	 * forms/invoice"; without one it is just the product name.
	 */
	private void updateTitle() {
		DocTemplate tmp = template;
	    setTitle(tmp != null 
	    		? StringUtil.format("%1% -- %2%", MathUtil.getProductName(), tmp.getRelativePath())
  		  		: MathUtil.getProductName());
	}
	
	public final StatusSplitPane getStatusBar() { return statusBar; }

	
	/**
	 * The right-hand text is chosen in order: "DISABLED" for a disabled item; the enabling
	 * condition's label (with condIcon) for an enabled item that has a condition; otherwise an
	 * "Output: ..." description built from the item's subtype. A disabled item with a condition
	 * keeps "DISABLED" but shows condDisabledIcon.
	 */
	final void showItemStatus(RowNode row, boolean adjusting) {
		TemplateElement item = row.getItem();
	    String text = null;
	    Icon leftIcon = null;
	    
		if (item.isDisabled())
			text = "DISABLED";

		if (item.hasEnablingCondition()) {
			if (item.isDisabled()) {
				leftIcon = config.condDisabledIcon;
			}
			else {
				leftIcon = config.condIcon;
				text = ComponentUtil.resolveLabel(item.getEnablingCondition());
			}
		}

		if (text == null) {
			// The subtype indexes typeDescriptions directly, so it must be within that array; 0
			// gives "NO PROCESSING".
			int typeId = item.getSubtypeId();
			if (typeId == 0)
				text = "NO PROCESSING";
			else {
				StringBuffer sb = new StringBuffer();
				sb.append(ElementTypes.typeDescriptions[typeId]);
				if (typeId == 1) {
					sb.append(" / operation");
				}
				else {
					// Example: subtype 3 with category 5 gives "<desc 3> | <desc 5>"; categories
					// 0, 8, 13 and 14, or a category equal to the subtype, add nothing.
					int inType = item.getCategory();
					if (inType != typeId) {
						// these input types are not shown next to the output type
						switch (inType) {
							case 0:
							case 8:
							case 13:
							case 14:
								break;
							default:
								sb.append(" | ").append(ElementTypes.typeDescriptions[inType]);
								break;
						}
					}
					// Categories 3 and 8 get a break specification appended unless the item type
					// is 12.
					switch (inType) {
						case 3:
						case 8:
							if (item.getType() != 12)
								StatusSplitPane.appendBreakSpec(sb, item, 8);
							break;
						default:
							break;
					}
					// Types 8 and 9 with subtype 3 or 7 append ", Block Left" when the property is
					// true; the value is cast to Boolean and unboxed, so it must be a non-null
					// Boolean here.
					switch (item.getType()) {
						case 8:
					    case 9:
							if (typeId != 3 && 
								typeId != 7)
								break;
							else if (((Boolean)item.getPropertyValue(287309827)).booleanValue())
								sb.append(",  Block Left");
							break;
						default:
							break;	
					}		
				}
				text = StringUtil.format("Output: %1%", sb.toString());
			}
		}
	    
		// Both halves of the status bar receive the row and the adjusting flag along with their
		// content.
		statusBar.setLeftTextFor(row.toString(), row, adjusting);
		statusBar.setRightContent(text, leftIcon, row, adjusting);
	}
	
	
	/**
	 * The manager does the actual write; only on success is Save disabled and are the tab 0 title,
	 * its header and the window title refreshed, since the file name may have changed with Save
	 * As.
	 */
	final boolean saveDocument(final boolean saveAs) {
		if (workspace.saveTemplate(this, saveAs)) {
			disableSave();
		    SectionPane sp = (SectionPane)tabs.getComponentAt(0);
		    tabs.setTitleAt(0, sp.getTitle());
		    sp.getRootView().refreshHeader();
			updateTitle();
		    return true;
		}
		return false;
	}
	
	
	/**
	 * Refreshes the same views as a successful save without touching the Save item, and also
	 * rebuilds the Window menu, whose entries show each template's relative path.
	 */
	final void refreshAfterSave() {
	    SectionPane sp = (SectionPane)tabs.getComponentAt(0);
	    sp.getRootView().refreshHeader();
	    tabs.setTitleAt(0, sp.getTitle());
		updateTitle();
		rebuildWindowMenu();
	}

	
	/**
	 * Each tab's root view redraws its content; the loop runs from the last tab to the first.
	 */
	public final void refreshAllTabs() {
		for (int i = tabs.getTabCount(); --i >= 0; ) {
		    SectionPane vp = (SectionPane)tabs.getComponentAt(i);
		    vp.getRootView().refreshContent(true);
		}
	}
	
	
	/**
	 * Marks only when at least one bit of flag is not yet set. Example: with modified flags 4,
	 * addFlags(4) does nothing, while addFlags(6) marks and enables Save. Does nothing without a
	 * template.
	 */
	public final void addFlags(int flag) {
		if (template != null) {
			if ((template.getModifiedFlags() & flag) != flag) {
				template.markModified(flag);
				onModified();
			}
		}
	}
	
	
	/**
	 * Same flag that insertItems sets after adding sections.
	 */
	public final void markModified() { addFlags(4); }
	
	
	/**
	 * Enables this window's Save and lets the manager recompute its shared save state, such as
	 * Save All.
	 */
	final void onModified() {
		saveItem.setEnabled(true);
		workspace.updateSaveState();
	}
	
	
	private void disableSave() {
		saveItem.setEnabled(false);
	}
	
	
	final boolean hasUnsavedChanges() {
		if (template != null)
			return template.isModified();
		else
			return false;
	}
	
	
	/**
	 * Returns true when the caller may go on discarding the template. Yes saves only when
	 * checkExpired() passes and returns false if that save fails; No returns true; Cancel or
	 * closing the dialog returns false. Without unsaved changes no dialog is shown.
	 */
	final boolean confirmDiscardChanges() {
		if (template != null && template.isModified()) {
			// Restores and shows this window first so the question appears over the template it
			// concerns.
			show();
			switch (JOptionPane.showConfirmDialog(this, StringUtil.format(
						"The template '%1%' has changed.\nWould you like to save changes?", 
						template.getDisplayName()), "Unsaved Template", 
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE)) {
				case JOptionPane.YES_OPTION:
					if (!workspace.checkExpired()) {
						break;
					}
					else if (saveDocument(false)) {
						workspace.updateSaveState();
						break;
					}
					return false;
				case JOptionPane.NO_OPTION:
					break;
				case JOptionPane.CANCEL_OPTION:
				default:
					return false;
			}
	    }
		return true;
	}

	
	/**
	 * The tab pane is taken out of the content area before its tabs are removed, and repaint
	 * clears the area it occupied; all template-related state is reset and menus are disabled.
	 * Does nothing when no template is open.
	 */
	final void closeTemplate() {
		if (template != null) {
			getContentPane().remove(tabs);
			getContentPane().repaint();
			tabs.removeAll();
			
			template = null;
			selectionHandler = null;
			activeIndex = -1;
			disableSave();
			updateMenus();
			updateTitle();
		}
	}

	
	/**
	 * Any open template is closed first. template must be set before computePreferredWidth, which
	 * reads its root properties, and the template itself becomes the first tab.
	 */
	final void openTemplate(DocTemplate doc) {
		closeTemplate();
		
		template = doc;
		computePreferredWidth();
		getContentPane().add(tabs, BorderLayout.CENTER);
		addDocumentTab(doc);

		updateMenus();
		updateTitle();
	}
	
	
	/**
	 * Setting the state to NORMAL un-minimizes the window before it is shown, which
	 * confirmDiscardChanges and the Window menu rely on.
	 */
	@Override
	public final void show() {
		setState(JFrame.NORMAL);
		super.show();
	}
	
	
	/**
	 * Appends the tab and selects it.
	 */
	private SectionPane addDocumentTab(SectionElement sec) {
		SectionPane vp = new SectionPane(this, sec);
	    tabs.addTab(vp.getTitle(), vp.getSectionIcon(), vp);
	    tabs.setSelectedComponent(vp);
		return vp;
	}
	
	
	/**
	 * Keeps the old pane's divider position on the replacement when it is positive. An
	 * out-of-range index, such as -1 from indexOfTab for a section without a tab, changes nothing
	 * and returns null.
	 */
	private SectionPane replaceTab(int index, SectionElement sec) {
		SectionPane vp = null;
		if (index >= 0 && index < tabs.getTabCount()) {
			int divider = ((SectionPane) tabs.getComponentAt(index)).getDividerLocation();
			vp = new SectionPane(this, sec);
		    tabs.setTitleAt(index, vp.getTitle());
		    tabs.setIconAt(index, vp.getSectionIcon());
		    tabs.setComponentAt(index, vp);
		    if (divider > 0) vp.setDividerLocation(divider);
		}
	    return vp;
	}

	
	/**
	 * Sections are matched by identity, not by name.
	 */
	final SectionPane findTab(SectionElement child) {
		for (int i = tabs.getTabCount(); --i >= 0; ) {
		    SectionPane vp = (SectionPane)tabs.getComponentAt(i);
		    if (vp.getSection() == child)
		    	return vp;
		}
		return null;
	}

	
	private int indexOfTab(SectionElement child) {
		for (int i = tabs.getTabCount(); --i >= 0; ) {
		    SectionPane vp = (SectionPane)tabs.getComponentAt(i);
		    if (vp.getSection() == child)
		    	return i;
		}
		return -1;
	}

	
	/**
	 * Null when no tab is open.
	 */
	public final SectionPane getCurrentTab() { return (SectionPane) tabs.getSelectedComponent(); }
	
	
	final void selectTab(SectionPane tabPane) {
		if (tabPane != null)
			tabs.setSelectedComponent(tabPane);
	}
	
	
	/**
	 * Walks up from the target, collecting the path, until it reaches the template (tab 0) or the
	 * first stock section in a group, whose tab is opened. Example: field, area, section S in a
	 * group gives path [field, area, S], and reinsert is called with index 2 on S's tab. If
	 * neither is reached, nothing is revealed.
	 */
	public final void revealComponent(TemplateNode target) {
		SectionPane tab = null;
		Vector path = new Vector();
		
		for (TemplateNode node = target; node != null; 
							node = node.getParentNode()) {
			path.add(node);
			if (node == template) {
				tab = (SectionPane)tabs.getComponentAt(0);
				selectTab(tab);
				break;
			}
			else if (node instanceof AbstractStockSection &&
					((AbstractStockSection)node).isInGroup()) {
				tab = showItemTab((AbstractStockSection)node);
				break;
			}
		}
		
		if (tab != null)
			tab.getDataModel().reinsert(path, path.size() - 1);
	}
	
	
	private void updateMenus() {
		// Save follows hasUnsavedChanges; the rest follows whether a template is loaded.
		boolean hasFile = this.template != null;
		
		setFileItemsEnabled(hasFile);
		setEditMenuVisible(hasFile);
		setGeneratorEnabled(hasFile);
		windowMenu.setVisible(hasFile);
	    rebuildWindowMenu();
	    setAssistantEnabled(hasFile);
	}
	
	
	/**
	 * Commands are compared with ==, which only matches when the event carries the same String
	 * object that was given to setActionCommand.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		// Opens the properties dialog of tab 0's model, which always holds the template, with the
		// two given tab titles.
		if (command == "Styles...") {
		    SectionPane dt = (SectionPane) tabs.getComponentAt(0);
		    ComponentNode cn = dt.getDataModel();
			TabbedDialog dlg = cn.createPropertiesDialog();
			dlg.setTabTitles(new String[] {"03101503", "11051701"});
		    cn.showDialog(dlg, true);
			return;
		}
		else if (e.getSource() instanceof StylesDialog) {
        	if (((StylesDialog)(e.getSource())).hasChanges()) {
        		SwingUtils.setWaitCursor(this); 
        		refreshLayout();
  			}
  			return;
		}
		
		// "Styles..." and StylesDialog events return above this line, so only menu commands
		// clear the status bar.
		statusBar.clearStatus();
		
	    // File menu
	    // --------------
	    if (command == "New Template..." || command == "Open..." || command == "Reopen"   
	    		|| command == "Close" || command == "Save" || command == "Save As..." || command == "Save All"
	    		|| command == "Exit" || command == "Rename...") {
	    		
    		if (command == "New Template...") {
    			workspace.newTemplate();
    		}
    		else if (command == "Open...") {
    			workspace.openFiles(this, workspace.chooseTemplatesToOpen(this));
    		}
    		else if (command == "Reopen") {
    			// Reopen items are labelled with a template name from the manager, and that label
    			// is passed on as the path to open.
    			workspace.openPath(((JMenuItem)e.getSource()).getText());
    		}
    		else if (command == "Close") {
    			// With several windows the whole window is closed; the last window stays open and
    			// only unloads its template after confirmation.
    			if (workspace.windows.size() > 1) 
    				workspace.closeWindow(this);
    			else if (confirmDiscardChanges())
    				closeTemplate();
    		}
    		else if (command == "Save") {
    			// Saving is gated by checkExpired(); the manager's save state is updated after the
    			// attempt whether or not it succeeded.
    			if (workspace.checkExpired()) {
    				saveDocument(false);
    				workspace.updateSaveState();
    			}
    		}
    		else if (command == "Save As...") {
    			if (workspace.checkExpired()) {
    				saveDocument(true);
    				workspace.updateSaveState();
    			}
    		}
    		else if (command == "Save All") {
    			workspace.saveAll();
    			workspace.updateSaveState();
    		}
    		else if (command == "Exit") {
    			workspace.closeAllWindows();
    		}
    		else if (command == "Rename...") {
    			workspace.renameTemplate(this);
    		}
	    	return;
	    }
	    
	    // Edit menu
	    // --------------
	    if (command == "Properties..." || command == "Parameters..." || command == "Find..."
	    		|| command == "Stock..." || command == "New Stock-Section"  
		        || command == "Paste to Stock...") {
    		
	    	if (command == "Properties...") {
    		    // Always shows the template's properties from tab 0, whichever tab is selected.
    		    SectionPane dt = (SectionPane) tabs.getComponentAt(0);
    			dt.getDataModel().showProperties();
	    	}
	    	else if (command == "Parameters...") {
	    	    SectionPane dt = (SectionPane) tabs.getComponentAt(0);
	    	    ComponentNode cn = dt.getDataModel();
	    		TabbedDialog dlg = cn.createPropertiesDialog();
	    		// Same dialog as "Styles..." but with a different tab marked.
	    		dlg.markSelectedTab("03101501");
	    	    cn.showDialog(dlg, true);
	    	}
	    	else if (command == "Find...") {
    			SwingUtils.setWaitCursor(this);
    			FindTemplateDialog dlg = new FindTemplateDialog(this);
    			dlg.show();
	    	}
	    	else if (command == "Stock...") {
		    	SwingUtils.setWaitCursor(this);
		    	new StockSectionDialog2(this).show();
	    	}
	    	else if (command == "New Stock-Section") {
	    		// The element type was stored under "compType" by createNewStockMenu; a fresh
	    		// prototype of it is edited in mode 32 with no parent dialog.
	    		JMenuItem mi = (JMenuItem) e.getSource();
	    		int tmp = ((Integer)(mi.getClientProperty("compType"))).intValue();
	    		editItem(null, getItemAt(tmp), null, 32);
	    	}
	    	else if (command == "Paste to Stock...")  {	
	    		// firstElement() throws if nothing matches; menuSelected enables this item only
	    		// when exactly one clipboard entry matches. The dialog edits copy() of that entry
	    		// rather than the clipboard's own object.
	    		SwingUtils.setWaitCursor(this);

		    	ItemSelection cbg = workspace.getOptions();
		    	StockSections docTree = template.getStockSections();
		    	Vector arrStockItem = cbg.filterByMatch(docTree);
		    	// paste a copy of the first matching stock section
		    	AbstractStockSection item = (AbstractStockSection) ((AbstractStockSection)arrStockItem.firstElement()).copy();
		    	StockSectionDialog dlg = new StockSectionDialog(this, item, null, 50);
		    	dlg.show();
		    	
		    	if (dlg.isConfirmed()) {
	    			// The section is inserted only after the dialog is confirmed and any added
	    			// names are accepted; bit 4 of the done event selects replacement by name and
	    			// bit 0x20 opens the section's tab.
	    			if (confirmAddedValues()) {
			    		int eventId = dlg.fireDoneEvent();
			    		insertItems(new AbstractStockSection[] {item}, (eventId & 4) != 0);
			    		if ((eventId & 0x20) != 0)
			    			showItemTab(item);
	    			}
		    	}
	    	}
			return;
	    }

	    
	    // Tools menu
	    // --------------
	    if (command == "Generator..." || command == "Unicode Character...") {
	    	
		    // Runs only if the manager's unsaved-changes check allows it. The status bar is
		    // claimed for the duration, and the generator is looked up by the class of the
		    // template's DSM type; the message handler is reset only when a generator was shown.
		    if (command == "Generator...") {
			    if (workspace.confirmUnsavedChanges()) {
					statusBar.claim(this); 
					SwingUtils.setWaitCursor(this);
					
					Class docGenId = (template != null) ? template.getDsmType().getClass() : null;
			
					// find the generator for the template's document type
					WindowTemplateAction genr = workspace.getConfig().findGenerator(docGenId);			
					if (genr != null) {
						genr.show(this, template);
						workspace.getConfig().getHandler().reset();
					}
					
					statusBar.release(this); 
				}
			}
			else if (command == "Unicode Character...")  {
				statusBar.claim(this);
				SwingUtils.setWaitCursor(this);
				new UnicodeCharDialog(this).show();
				statusBar.release(this);
			}
			return;
	    }
	    
		
	    // Window menu
	    // --------------
	    if (command == "Minimize All" || command == "Close All" 
	    		|| command == "window-show-designer") {
	    	
		    // Iconifies every registered window, this one included.
		    if (command == "Minimize All") {
		    	Iterator i = workspace.windows.iterator();
		    	while (i.hasNext()) {
		    		TemplateFrame df = (TemplateFrame)(i.next());
		    		df.setState(JFrame.ICONIFIED);
		    	}
		    }
		    else if (command == "Close All") {
		    	workspace.closeOtherWindows();
			}
		    else if (command == "window-show-designer") {
		    	// The client property, keyed by this class, holds the window's index in the
		    	// manager's list. The chosen window is shown, and the check mark is reset so it
		    	// stays only on the entry for this window.
		    	JCheckBoxMenuItem mi = (JCheckBoxMenuItem) e.getSource();
		    	int tmp = ((Integer)(mi.getClientProperty(this.getClass()))).intValue();
		    	TemplateFrame df = workspace.getWindow(tmp);
		    	df.show();
		    	mi.setSelected(df == this);
		    }
	        return;	    	
	    }

	    
		// Help menu
	    // --------------
	    if (command == "Assistant..." || command == "About...") {
	    	
	    	if (command == "Assistant...") {
	    		SwingUtils.setWaitCursor(this);
	    		AssistantDialog ad = new AssistantDialog(this);
	    		ad.show();
	    	}
	    	else if (command == "About...") {
		    	SwingUtils.setWaitCursor(this);
		    	DocumentInfoDialog dlg = new DocumentInfoDialog(this, workspace.getConfig());
		    	// The status bar is claimed by the dialog while it is open and released after
		    	// open() returns.
		    	statusBar.claim(dlg);
		    	dlg.open();
		    	statusBar.release(dlg);
	    	}
			return;
	    }
	}
	
	
	@Override
	public final void menuSelected(MenuEvent e) {
		Object source = e.getSource();
		
		if (source == fileMenu) {
			// The current template's name is left out of Reopen; with no template it is null,
			// equals never matches, and every name is listed.
			String idStr = getTemplateName();
			reopenMenu.removeAll();
			Vector names = workspace.getTemplateNames();
			for (int i = 0; i < names.size(); ++i) {
				String item = (String) names.get(i);
				if (!item.equals(idStr)) {
					JMenuItem mi = new JMenuItem(item);
					mi.setActionCommand("Reopen");
					mi.addActionListener(this);
					reopenMenu.add(mi);
				}
			}
			reopenMenu.setEnabled(reopenMenu.getItemCount() > 0);
		}
		
		else if (source == newStockMenu) {
			// Paste is offered only when exactly one clipboard entry matches and its type is in
			// ITEM_TYPE_IDS; the same index picks its icon from ITEM_ICONS.
			StockSections list = template.getStockSections();
			if (workspace.getOptions().countMatches(list) == 1) {
				Vector arrStockItem = workspace.getOptions().filterByMatch(list);
				AbstractStockSection item = (AbstractStockSection)arrStockItem.firstElement();
				int index = MathUtil.indexOf(TemplateElement.ITEM_TYPE_IDS, item.getType());
				if (index >= 0) {
					Icon icon = workspace.getProperties().getIcon(IconPaths.ITEM_ICONS[index]);
					pasteItem.setEnabled(true);
					pasteItem.setIcon(icon);
					return;
				}
			}
			pasteItem.setEnabled(false);
			pasteItem.setIcon(null);
		}
	}
	
	
	@Override
	public final void menuDeselected(MenuEvent e) {
		// not needed
	}
	
	
	@Override
	public final void menuCanceled(MenuEvent e) {
		// not needed
	}
	
	
	/**
	 * Save depends on this window's unsaved changes, not on the enable flag.
	 */
	private void setFileItemsEnabled(boolean enable) {
		saveItem.setEnabled(hasUnsavedChanges());
		saveAsItem.setEnabled(enable);
		closeItem.setEnabled(enable);
		closeAllItem.setEnabled(enable);
		renameItem.setEnabled(enable);
		propertiesItem.setEnabled(enable);
	}
 	
	
	private void setEditMenuVisible(boolean visible) {
		editMenu.setVisible(visible);
	}
	
	
	/**
	 * Creates one item for each ITEM_TYPE_IDS entry from index 1 to 6, skipping index 0; the
	 * position also picks the icon, and the type number is stored under "compType" for
	 * actionPerformed. Also assigns pasteItem and newStockMenu.
	 */
	private JMenu createNewStockMenu(ActionListener ls) {
		JMenu newMenu = new JMenu("New Stock-Section");
		newMenu.addMenuListener(this);
		for (int i = 1; i < 7; ++i) {
			int type = TemplateElement.ITEM_TYPE_IDS[i];
			String label = TemplateElement.TYPE_NAMES[type] + "...";
			Icon icon = workspace.getProperties().getIcon(IconPaths.ITEM_ICONS[i]);
			JMenuItem mi = new JMenuItem(label, icon);
			newMenu.add(mi);
			mi.putClientProperty("compType", MathUtil.toInteger(type));
			mi.setActionCommand("New Stock-Section");
			mi.addActionListener(ls);
		}
		newMenu.addSeparator();
		JMenuItem mi = new JMenuItem("Paste to Stock...");
		mi.setActionCommand("Paste to Stock...");
		mi.addActionListener(this);
		newMenu.add(mi);				
		pasteItem = mi;
		newStockMenu = newMenu;
		return newMenu;
	}

	
	/**
	 * The dialog is parented to basedlg when given, otherwise to this frame. Cancelling returns
	 * false and leaves the template untouched; confirming inserts the item, replacing a same-named
	 * section when bit 4 of the done event is set, and bit 0x20 opens its tab and closes the
	 * parent dialog.
	 */
	public final boolean editItem(BaseDialog basedlg, AbstractStockSection item, String helpId, int mode) {
		StockSectionDialog dlg;
		
		if (basedlg != null) {
			SwingUtils.setWaitCursor(basedlg);
			dlg = new StockSectionDialog(basedlg, item, helpId, mode);
		}
		else {
			SwingUtils.setWaitCursor(this);
			dlg = new StockSectionDialog(this, item, helpId, mode);
		}
		
		dlg.show();
		if (!dlg.isConfirmed())
			return false;
		
		// insert new or just modified item into the main document
		int eventId = dlg.fireDoneEvent();
		insertItems(new AbstractStockSection[] {item}, (eventId & 4) != 0);
		if ((eventId & 0x20) != 0) {
			showItemTab(item);
		
			// close parent dialog (if available)
			if (basedlg != null)
				basedlg.close();
		}
		
		return true;
	}

	
	/**
	 * With replace and a non-blank name, a section of that name is swapped for the item, including
	 * its open tab, or the item is added, and the name is kept as given. Otherwise a blank name
	 * becomes "Noname" and the name is made unique before adding, so " " ends up as a unique
	 * "Noname" name. Refresh and the modified flag happen once after the loop, even for an empty
	 * array.
	 */
	public final void insertItems(AbstractStockSection[] items, boolean replace) {
		StockSections list = template.getStockSections();
		for (int i = 0; i < items.length; ++i) {
			AbstractStockSection item = items[i];
			String uname = item.getName().trim();
			if (replace && uname.length() > 0) {
				AbstractStockSection existing = list.getSectionByName(uname);
				if (existing != null) {
					list.replaceElement(existing, item);
					replaceTab(indexOfTab(existing), item);
				}
				else
					list.addElement(item);
				continue; // next one...
			}
			    
			if (uname.length() == 0)
				uname = "Noname";
			item.setName(list.makeUniqueName(uname));
			list.addElement(item);
		}

		refreshDocument();
		addFlags(4);
	}
	

	/**
	 * Selects the section's existing tab or opens a new one; returns null for a null item.
	 */
	public final SectionPane showItemTab(AbstractStockSection item) {
		SectionPane dt = null;
		if (item != null) {
			if ((dt = findTab(item)) != null)
				tabs.setSelectedComponent(dt);   // the tab is already open
			else
				dt = addDocumentTab(item);       // create a new tab
		}
		return dt;
	}
	
	
	/**
	 * Removes the section's tab if one is open; the section stays in the template.
	 */
	public final void closeItemTab(AbstractStockSection item) {
		if (item != null) {
			SectionPane dt;
			if ((dt = findTab(item)) != null)
				tabs.remove(dt);
		}
	}

	
	/**
	 * Uses mode 17 when parented to basedlg and mode 1 when parented to this frame. On
	 * confirmation the tab title is updated and the document refreshed, and only then is the done
	 * event fired, where bit 0x20 opens the tab and closes the parent dialog. Returns whether the
	 * dialog was confirmed.
	 */
	public final boolean editItemProperties(BaseDialog basedlg, AbstractStockSection item) {
		boolean modified = false;
		if (item != null) {
			StockSectionDialog dlg;
			
			if (basedlg != null) {
				SwingUtils.setWaitCursor(basedlg);
				dlg = new StockSectionDialog(basedlg, item, null, 17);
			}
			else {
				SwingUtils.setWaitCursor(this);
				dlg = new StockSectionDialog(this, item, null, 1);
			}

			dlg.show();
			if (dlg.isConfirmed()) {
				SectionPane dt = findTab(item);
				if (dt != null)
					tabs.setTitleAt(tabs.indexOfComponent(dt), dt.getTitle());
				
				refreshDocument();
				modified = true;

				if ((dlg.fireDoneEvent() & 0x20) != 0) {
					showItemTab(item);
					if (basedlg != null)
						basedlg.close();
				}
			}
		}
		return modified;
	}
	
	
	/**
	 * Needs a loaded template; after the template refresh, every tab and the selection handler are
	 * redrawn from it.
	 */
	public final void refreshDocument() {
		DocTemplate doc = template;
		doc.refresh(3);
		
		for (int i = tabs.getTabCount(); --i >= 0; ) {
		    SectionPane vp = (SectionPane)tabs.getComponentAt(i);
		    vp.getRootView().refreshContent(true);
		}
		if (selectionHandler != null)
			selectionHandler.rebuildStockSections();
	}

	
	private void setGeneratorEnabled(boolean enable) {
		// Without a template the lookup is made with null, and the item is enabled whenever that
		// lookup finds a generator.
		Class docGenId = enable ? template.getDsmType().getClass() : null;
		WindowTemplateAction genr = workspace.getConfig().findGenerator(docGenId);
		generatorItem.setEnabled(genr != null);
	}

	
	/**
	 * Lists each window that has a template, labelled by its relative path and checked for this
	 * window. The index is the window's position in the manager's list, so Alt+1 to Alt+9 go to
	 * positions 0 to 8 and a separator precedes position 9. Windows without a template are skipped
	 * but still use up their position.
	 */
	final void rebuildWindowMenu() {
		windowMenu.removeAll();
		windowMenu.add(minimizeAllItem);
		windowMenu.add(closeAllItem);
		windowMenu.addSeparator();
		
		for (int i = 0, size = workspace.windows.size(); i < size; ++i) {
			TemplateFrame df = workspace.getWindow(i);
			DocTemplate dt;
			if ((dt = df.template) != null) {
				JCheckBoxMenuItem mi = new JCheckBoxMenuItem(dt.getRelativePath(), df == this);
				if (i < 9)
					mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1 + i, InputEvent.ALT_MASK));
				else if (i == 9)
					windowMenu.addSeparator();
				mi.putClientProperty(this.getClass(), MathUtil.toInteger(i));
				mi.setActionCommand("window-show-designer");
				mi.addActionListener(this);
				windowMenu.add(mi);
			}
		}
    }
	
	
	private void setAssistantEnabled(boolean enable) {
		assistantItem.setEnabled(enable);
	}
	
	
	/**
	 * Converts a length in the template's design unit to pixels using the template's current unit
	 * settings.
	 */
	public final int convertUnits(float designLength) {
		return template.getUnit().toPixels(designLength);
	}
	
	
	/**
	 * Reapplies the unit id and the paper-size resolution to the template's MeasureUnit, so later
	 * conversions use the current properties.
	 */
	private void restoreLayout() {
		template.getUnit().setUnit(template.getUnitId());
		template.getUnit().setResolution(template.getPaperSize());
	}
	
	
	/**
	 * Width is one root property minus two others, converted to pixels, with a floor of 300; for
	 * example 250 pixels becomes 300.
	 */
	private void computePreferredWidth() {
		PropertyNode d = template.getRootProperties();
		int viewport = convertUnits(d.getFloat(254803970) 
							 - d.getFloat(255918081) 
							 - d.getFloat(255918082));
		preferredWidth = viewport;
		if (preferredWidth < 300)
			preferredWidth = 300;
	}
	
	
	final int getPreferredWidth() { return preferredWidth; }

	
	/**
	 * Unit settings must be restored before the width is recomputed, since the conversion depends
	 * on them; each tab is then only marked as changed.
	 */
	public final void refreshLayout() {
		restoreLayout();
		computePreferredWidth();
		
		int size = tabs.getTabCount();
		for (int i = 0; i < size; ++i) {
		    SectionPane vp = (SectionPane)tabs.getComponentAt(i);
		    vp.markChanged();
		}
	}
	
	
	/**
	 * Creates a prototype of element type st from the template; type 1 must be an AreaElement and
	 * also gets a type-8 element added to its area.
	 */
	public final AbstractStockSection getItemAt(int st) {
		AbstractStockSection item = (AbstractStockSection) template.createElementPrototype(st);
		
		if (st == 1)
			((AreaElement)item).getArea().addElement((FlexContainer) template.createElementPrototype(8));
		
	    return item;
	}
	

	final void ensureDefaultItem(GroupElement cs, SectionElement subDoc) {
		// A group that is not at depth 1 and has no children gets one default type-1 item.
		if (subDoc.getDepth() != 1 && cs.getChildCount() == 0)
			cs.addElement(getItemAt(1));
	}
	
	
	final xyz.sellevia.element.TemplateNode getStockAt(int st) { return (xyz.sellevia.element.TemplateNode) template.createElementPrototype(st); }

	
	/**
	 * Like getItemAt, but type 16 is cast to ShapeNode and gets a type-8 element added to its
	 * cursor.
	 */
	final ElementBase getFieldAt(int st) {
		ElementBase item = (ElementBase) template.createElementPrototype(st);
		
		if (st == 16)
			((ShapeNode)item).getCursor().addElement((FlexContainer) template.createElementPrototype(8));
		
	    return item;
	}
	
	
	public final DesignerManager getWorkspace() { return workspace; }
	
	
	public final String getTemplateDir() { return workspace.getConfig().getTemplateDir(); }

	
	public final ButtonFactory getMessages() { return workspace.getProperties(); }

	
	public final ItemSelection getClipboard() { return workspace.getOptions(); }
	

	/**
	 * Compares the clipboard's font names with the template's licensee list and returns true at
	 * once when the clipboard has none or both are the same array. Names missing from the template
	 * are collected, or all of them when the template has no list. The user is asked with
	 * messages[2] for one name and messages[3] for several, titled messages[0]; No returns false
	 * with no change, Yes adds them. Example: clipboard {A, B}, template {A} adds {B}.
	 */
	public final boolean confirmAddedValues() {
		String[] fonts = workspace.getOptions().getFontNames();
		String[] fonts2 = template.getLicensees();
		if (fonts == null || fonts == fonts2)
			return true;
		
		// find names not included in the template's list
		String[] addedValues = null;
		if (fonts2 != null) {
			Vector arrAddedValues = null;
			for (String fontName : fonts) {
				if (MathUtil.indexOfString(fonts2, fontName) < 0) {
					if (arrAddedValues == null)
						arrAddedValues = new Vector();
					arrAddedValues.add(fontName);
				}
			}
			if (arrAddedValues != null)
				addedValues = (String[]) arrAddedValues.toArray(new String[arrAddedValues.size()]);
		}
		else
			addedValues = fonts;
		
		if (addedValues != null) {
			String message;
			final String[] messages = workspace.messages;
			StringBuffer sb = new StringBuffer();
			if (addedValues.length == 1) {
				sb.append('\'').append(addedValues[0]).append('\'');
				message = StringUtil.format(messages[2], sb.toString());
			}
			else {
				for (int i = 0; i < addedValues.length; ++i) {
					if (i > 0)
						sb.append('\n');
					sb.append('\'').append(addedValues[i]).append('\'');
				}
				message = StringUtil.format(messages[3], sb.toString());
			}
			if (JOptionPane.showConfirmDialog(this, message, messages[0], 
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				return false;
			
			template.addLicensees(addedValues);
		}
		
		return true;
	}
	
	
	/**
	 * Same check as confirmAddedValues.
	 */
	public final boolean confirmValues() { return confirmAddedValues(); } 
	
	
	public final DocumentEngine getEngine() { return workspace.getConfig(); }
	
	
	public final MessageHandler getMessageHandler() { return workspace.getConfig().getHandler(); }
	
	
	public final DsmManager getDsmManager() { return workspace.getModel(); }
	
	
	public final boolean hasTemplate() { return template != null ? true:false ; }
	
	
	public final DocTemplate getTemplate() { return template; }
	
	
	public final StyleSheet getStyleSheet() { return template.getStyleSheet(); }
	
	
	public final StockSections getStockSections() { return template.getStockSections(); }
	
	
	public final File getTemplateFile() {
		return template != null ? template.getFile() : null;
	}
	
	
	public final String getTemplateName() {
		return template != null ? template.getDisplayName() : null;
	}
	
	
	public final String resolvePath(final String rawPath) {
		// Relative paths resolve against the template's own directory, or against the configured
		// template directory when the template came from a URL.
		final String basePath = template.isFromUrl() ? workspace.getConfig().getTemplateDir()
										 : template.getDirectory();
		// Separators are turned into the platform's: on a system using '/', "img\\a.png" becomes
		// "img/a.png", and elsewhere '/' becomes '\\'.
		return PathUrlUtil.resolvePath(basePath, 
				rawPath.replace(File.separatorChar == '/' ? '\\' : '/', File.separatorChar));
	}
	
	
	public final int getOutputLevel() { return template.getOutputLevel(); }
	
	
	/**
	 * Permission level 0 is the only one treated as read-only.
	 */
	public final boolean isReadOnly() { return template.getPermission() == 0; }
	
	
	public final DsmSchema getDsm() { return template.getDsm(); }
	
	
	public final MeasureUnit getMeasureUnit() { return template.getUnit(); }
	
	
	/**
	 * Passing null goes back to the template's own context.
	 */
	public final void setQueryContext(final QueryState context) { 
		this.queryOverride = context;
	}
	
	
	public final QueryState getQueryContext() {
		// The returned context is reset on every call, so callers cannot carry state from one
		// query into the next through it.
		QueryState queryContext = queryOverride != null ? queryOverride : template.getQueryContext();
		queryContext.reset();
		return queryContext;
	}
	
	
	public final Class resolveType(final String expression, final Class defaultType)
			throws FlexQueryException {
		// The query is checked against defaultType with the given message format; a null query
		// yields a null type.
		final FlexQuery flexQuery = getQueryContext().createQuery(expression, defaultType,
				"Expression must return '%1%' type!\nFound returned type:  %2%");
		return flexQuery != null ? flexQuery.getType() : null;
	}
	
	
	public final Class parseType(final String expression) {
		Class type = null;
		// Blank expressions and expressions that fail to compile both yield null instead of an
		// exception.
		if (StringUtil.isNotBlank(expression)) {
			try {
				type = resolveType(expression, ValueTypes.OBJECT);
			}
			catch (FlexQueryException ex) {
				// invalid expression: no type
			}
		}
		return type;
	}
	
	
	public final FunctionRegistry getFunctions() { return workspace.getConfig().getQueryEngine(); }
	
	
	// section tab under the given point of the tab header, or null
	static SectionPane findSectionAt(TemplateFrame frame, int x, int y) {
		// indexAtLocation gives -1 when the point is over no tab header.
		int index = frame.tabs.indexAtLocation(x, y);
		return (index >= 0) ? (SectionPane) frame.tabs.getComponentAt(index) : null;
	}
	
	
	// popup menu for the tab header of the selected tab
	JPopupMenu createTabPopupMenu() {
		// Stock-section tabs supply their own context menu. The template tab gets Close and Rename
		// through this frame, with Rename disabled for templates loaded from a URL, and Properties
		// handled by the tab's data model instead of by this frame.
		SectionPane tab = (SectionPane) tabs.getSelectedComponent();
		if (tab.isStockSection())
			return tab.createContextMenu();
		
		JPopupMenu menu = new JPopupMenu();
		JMenuItem mi = new JMenuItem("Close");
		menu.add(mi);
		mi.setActionCommand("Close");
		mi.addActionListener(this);
		menu.addSeparator();
		mi = new JMenuItem("Rename...");
		menu.add(mi);
		mi.setEnabled(!template.isFromUrl());
		mi.setActionCommand("Rename...");
		mi.addActionListener(this);
		mi = new JMenuItem("Properties...");
		menu.add(mi);
		mi.setActionCommand("Properties...");
		mi.addActionListener(tab.getDataModel());
		return menu;
	}
	
	
	// the tab whose header contains the given point, or null
	SectionPane getTabAt(int x, int y) {
		// Header rectangles are checked as half-open ranges, so a point on a tab's right or bottom
		// edge belongs to the next tab, if any.
		for (int i = tabs.getTabCount(); --i >= 0; ) {
			Rectangle bounds = tabs.getBoundsAt(i);
			if (x >= bounds.x && x < bounds.x + bounds.width && y >= bounds.y
					&& y < bounds.y + bounds.height)
				return (SectionPane) tabs.getComponentAt(i);
		}
		return null;
	}
	
}
