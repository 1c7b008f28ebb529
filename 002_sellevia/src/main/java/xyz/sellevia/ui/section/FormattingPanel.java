/*
 * Assembles the formatting tabs for a stock section: a general formatting tab, an optional
 * paragraph tab, text-flow and style tabs, and up to two extra sub-panels. The sub-panels are
 * chosen by two values read from the general tab. The general tab reads the package-visible
 * section and node fields. It calls updateSubPanels back whenever those values change, so the tabs
 * at index 1 and 2 follow the user's choices.
 */
package xyz.sellevia.ui.section;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.ElementTypes;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.contextmenu.ListEditor;
import xyz.sellevia.contextmenu.ListItemEditor;
import xyz.sellevia.contextmenu.ParagraphElement;
import xyz.sellevia.contextmenu.StyleEditor;
import xyz.sellevia.contextmenu.TableElement;
import xyz.sellevia.contextmenu.TableRowElement;
import xyz.sellevia.contextmenu.TextFlowElement;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.renderer.TabPanel;

public final class FormattingPanel extends TabPanel {

	/**
	 * Package-private so GeneralFormattingPanel can read both fields in its constructor.
	 */
	AbstractStockSection section;
	PropertyNode node;
	private GeneralFormattingPanel generalPanel;
	private SettingsPanel[] subPanels;
	
	public FormattingPanel(
		TemplateFrame frame, 
		AbstractStockSection section, 
		boolean active
	) {
		super(frame, "Formatting");
		
		this.section = section;
		node = section.getBody();
		// Must come after section and node are set, because GeneralFormattingPanel reads them
		// while it is constructed.
		generalPanel = new GeneralFormattingPanel(this);
		
		addTab(generalPanel, active);
		
		// Categories 8 and 18 get no paragraph tab.
		switch ( section.getCategory() ) {
			case 8:
			case 18:
				break;
				
			default:
				addTab(new ParagraphElement(app, node, null));
		}
		
		addTab(new TextFlowElement(app, node, null));
		addTab(new StyleEditor(frame, node, null));
		
		int[] toolIDs = ElementTypes.typeIndices;
		// Slots are indexed by the values read from the general tab, and only slots 4, 5, 12, 16
		// and 17 are filled. Slots 16 and 17 share one ListItemEditor, so both values show the
		// same tab.
		SettingsPanel[] panels = subPanels = 
			new SettingsPanel[23];
		ListItemEditor listItemEditor = 
			new ListItemEditor(app,	node);
		
		panels[12] =
			new TableRowElement(app, node, this.section);
		panels[4] = 
			new TableElement(app, node, null);
		panels[5] = 
			new ListEditor(app, node, null);
		panels[16] = listItemEditor;
		panels[17] = listItemEditor;
		
		updateSubPanels();
	}

	@Override
	public final String getTabName() {
		return "03101521";
	}
	
	@Override
	protected final void handleEvent(String name, Object newValue, Object oldValue) {
		if ( name == "direct_output" ) {
			// The boolean carried by "direct_output" enables or disables the whole tab set; the
			// event is still passed on to the superclass.
			setEnabled(((Boolean)newValue).booleanValue());
		}
		
		super.handleEvent(name, newValue, oldValue);
	}
	
	private SettingsPanel activePanel = null, activeOptionPanel = null;
	
	/**
	 * Swaps the tab at index 1 for the sub-panel indexed by the first value, and the tab at index
	 * 2 for the one indexed by the second; both values must lie in 0 to 22. For example, values 5
	 * and 17 show ListEditor at 1 and ListItemEditor at 2. A value whose slot is null just removes
	 * the old tab.
	 */
	final void updateSubPanels() {
		int panelType = 
			generalPanel.getContentView().getInt(1929379840),
			optionType;
		SettingsPanel panel;
		
		if ( (panel = subPanels[panelType]) != activePanel ) {
			if ( activePanel != null ) {
				removeTab(activePanel);
			}
			
			if ( panel != null ) {
				insertTab(panel, 1);
			}
			activePanel = panel;
		}
		
		// The option tab is updated only when the second value differs from the first, so the same
		// panel is never inserted twice.
		if ( (optionType = generalPanel.getContentView().getInt(1912602624)) != panelType
			&& (panel = subPanels[optionType]) != activeOptionPanel ) {
			if ( activeOptionPanel != null ) {
				removeTab(activeOptionPanel);
			}
			if ( panel != null ) {
				insertTab(panel, 2);
			}
			activeOptionPanel = panel;
		}
	}
}
