/*
 * Presents a call-stock-section element. initView captures the call and its selector before the
 * base view is built, and the label, status text, property dialog and popup menu all read from
 * that selector. The label names the section either by name or by expression, depending on the
 * selector mode, and adds the parameters when present. The popup offers a jump to the called
 * section plus the shared sibling, state, move, resize, clipboard and delete items, and a change
 * to stock-section calls lays the pane out again.
 */
package xyz.sellevia.ui;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.CallStockSection;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.StockSectionSelector;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.callsettings.CallSettingsPanel;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.d.sources.AlternativeOutputPanel;
import xyz.sellevia.d.sources.FormattingPanel;
import xyz.sellevia.ui.target.HypertextGroup;
import xyz.sellevia.util.StringUtil;

/**
 *	Component pane for a call-stock-section element.
 **/

final class CallStockSectionMenu extends ParagraphBase 
{
// Attributes:

	private CallStockSection		call;
	
	private StockSectionSelector	stockRef;
	
// Construction:

	@Override
	protected final void	initView(
									ParagraphPane	topmost,
									ElementBase		element)
	{
		// call and stockRef are set before super.initView, so both are ready when the base view
		// setup runs.
		call = (CallStockSection)element;
		stockRef = call.getSelector();
	 
		super.initView(topmost, element);
		
	} // initView

// Section label:

	@Override
	protected final String	getLabelText()
	{
		StringBuffer	sb;
		
		sb = new StringBuffer();
		sb.append("Call Stock-Section ");
		
		// Mode 0 quotes the section name and mode 1 shows the resolved name expression in braces;
		// other modes add nothing. For example, mode 0 with the name 'Totals' gives Call
		// Stock-Section 'Totals'.
		switch(stockRef.getMode())
		{
			case 0:
				StringUtil.formatInto(sb, "'%1%'", 
														stockRef.getSectionName());
				break;
			case 1:
				StringUtil.formatInto(sb,
										"{ %1% }", 
										ComponentUtil.resolveLabel(
											stockRef.getNameExpr()));
				break;
		}
		
		// Parameters are appended only when their expression is non-empty, as ' : { a, b }'.
		if(call.getSelector().getParamsExpr().isNotEmpty())
			StringUtil.formatInto(sb, " : { %1% }", 
						ComponentUtil.resolveLabel(call.getSelector().getParamsExpr()));

		return sb.toString();
		
	} // getLabelText


	@Override
	public final String			toString()
	{
		String		title,
					coord = null;
	
		// A non-blank description replaces the selector and alternative-output info entirely.
		if((title = call.getDescription().trim()).length() > 0)
		{
			coord = StringUtil.format("%1% -- %2%", 
								element.toString(), 
								StringUtil.flattenLines(title));
		}
		else
		{
			StringBuffer	sb;
			
			sb = new StringBuffer();
			sb.append(element.toString());
			
			StatusSplitPane.appendExprInfo(sb, stockRef);

            StatusSplitPane.appendAltInfo(sb, call);

			coord = sb.toString();
		}
		
		return coord;
		
	} // toString

// Dialog:

	@Override
	protected final TabbedDialog	createPropertiesDialog(
												String 	title)
	{
		TemplateFrame	context;	
		TabbedDialog	dialog;
		
		context = getContext();
		
		dialog = new TabbedDialog(context, title);
		dialog.addTab(new ComponentPanel(context, call, isNew));
		// The call-settings tab gets isNew as its selected flag.
		dialog.addTabSelected(new CallSettingsPanel(context, 
									stockRef, isNew), isNew);				
		dialog.addTab(new AlternativeOutputPanel(context, call));
		dialog.addTab(new FormattingPanel(this, isNew));
		dialog.addTab(new HypertextGroup(context, call, isNew));
		
		return dialog;
		
	} // createPropertiesDialog

// Popup menu:

	@Override
	protected final JPopupMenu	createPopupMenu()
	{
		JPopupMenu		menu;
		JMenuItem		item;
		
		menu = new JPopupMenu();
		
		item = new JMenuItem("Show Stock-Section");
		menu.add(item);
		item.setActionCommand("Show Stock-Section");
		item.addActionListener(this);
		// Enabled only in name mode with a resolved section, because the jump needs a concrete
		// section to open.
		item.setEnabled((stockRef.getMode() == 0) && 
			(stockRef.getSection() != null));

		menu.addSeparator();
		addNewSiblingItem(menu);

		menu.addSeparator();
		addStateItems(menu);

		menu.addSeparator();
		addMoveItems(menu);

		menu.addSeparator();
		addResizeItem(menu);
		
		menu.addSeparator();
		addCutItem(menu);
		addCopyItem(menu);
		addCloneItem(menu);
		addPasteItem(menu);
		
		menu.addSeparator();
		addDeleteItem(menu);
		
		return menu;
		
	} // createPopupMenu

// Event mediation:

	@Override
	public final void	actionPerformed(ActionEvent event)
	{
		String		action;
		
		action = event.getActionCommand();
		
		if(action == "Show Stock-Section")
		{
			// Opens the called section's tab; any other command falls through to the base handler.
			getContext().showItemTab(
						stockRef.getSection());
			return;
		}
		
		super.actionPerformed(event);
		
	} // actionPerformed

	@Override
	final void	refreshStockSectionCalls()
	{
		refreshLayout();

	} // refreshStockSectionCalls

} // CallStockSectionMenu
