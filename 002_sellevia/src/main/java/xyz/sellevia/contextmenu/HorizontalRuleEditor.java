/*
 * Style panel for a horizontal rule that also acts as its own ValueProvider. getPropertyValue
 * answers a key from the Style chosen in the style row, but only when that row is user-set and the
 * style has an entry for the key. When the style row exists, buildMenu assembles copy, paste,
 * edit, reset and style management items. Edits refresh the view or lock a dependent row, and a
 * "styles" event rebuilds the style row.
 */
package xyz.sellevia.contextmenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final class HorizontalRuleEditor extends StyledElementPanel
	implements ValueProvider
{
	public HorizontalRuleEditor(TemplateFrame l,
		PropertyNode e)
	{
		super(l);
		
		// Passing this as the value provider lets the property view read style-derived values
		// through getPropertyValue.
		initView(e, this, new int[]
		{
			184549376,
		}, null);
	
		setGroup("Horizontal Rule");
		
		content.setColumnWidths(new int[] { 210, 350,	60 });
	}
	
	public final String getTabName() { return "03101544"; }
	
	protected final JPopupMenu buildMenu()
	{
		// Without a style row, the base class menu is used unchanged.
		if (content.getRowAt(184549377) == null)
			return super.buildMenu();
		
		JPopupMenu menu = new JPopupMenu();
		
		addStyleItems(menu);
		
		menu.addSeparator();
		
		addEditItems(menu);
		addResetItem(menu);
		
		menu.addSeparator();

		// Styles management
		JMenuItem item = new JMenuItem("Styles...");
		menu.add(item);
		item.setActionCommand("Styles...");
		item.addActionListener(this);
		
		item = new JMenuItem("Copy to New Style...");
		menu.add(item);
		item.setActionCommand("Copy to New Style...");
		// actionPerformed in StyledElementPanel reads this Integer back as the type of style to
		// copy.
		item.putClientProperty(Style.styleClass,
			MathUtil.valueOf(5));
		item.addActionListener(this);
		// Copying is enabled only when hasValues reports the content as dirty.
		item.setEnabled(hasValues());
		
		return menu;
	}
	
	public final Object getPropertyValue(int key)
	{
		PropertyItem styleRow;
		
		if ((styleRow = content.getRowAt(
			184549377)) != null)
		{
			if (styleRow.isUserSet())
			{
				Style style = (Style)
					styleRow.getValue();
				
				if (style != null && style.hasEntry(key))
					return style.getPropertyValue(key);
			}
		}
		
		// Null covers a missing or unset row, a null style and a key the style lacks.
		return null;
	}
	
	public final void onPropertyEdited(PropertyEvent e)
	{
		super.onPropertyEdited(e);
		
		switch (e.getPropertyId())
		{
		case 184549377:
			
			content.refresh();
			break;
			
		case 184549378:
			
			PropertyItem lineSizeRow = content.getRowAt(184549379);
			
			// A 0 forces lineSizeRow to 0 and makes it read-only. Any other value only unlocks it
			// and keeps the value it holds.
			if (content.getInt(184549378) == 0)
			{
				lineSizeRow.setValue(MathUtil.valueOf(0));
				lineSizeRow.setEditable(false);
			}
			else
				lineSizeRow.setEditable(true);
			
			lineSizeRow.fireUpdate();
			
			break;
		}
	}
	
	protected final void handleEvent(String command, Object newValue,
		Object oldValue)
	{
		if (command == "styles")
		{
			// StyledElementPanel sends this command when the styles dialog reports changes. The
			// cached rendering is cleared and the style row toggled before the view refreshes.
			content.clearRendererCache(content.getRowAt(184549377));
			content.toggleRow(content.getRowAt(184549377));
			content.refresh();
		}
	}
}
