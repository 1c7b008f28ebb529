/*
 * Combo row editor listing the styles in the inspector's style sheet whose type matches the row.
 * init reads the sheet and the row's type index, may put a NamedStyle placeholder first, and loads
 * the list. setValue, lookupValue and matches all resolve a Style by key and type in that sheet,
 * so init must run before them. A value with no match selects the placeholder, which stays null
 * when none was made.
 */
package xyz.sellevia.contextmenu;

import java.util.List;

import xyz.sellevia.element.NamedStyle;
import xyz.sellevia.element.Property;
import xyz.sellevia.element.Style;
import xyz.sellevia.element.StyleAttribute;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.renderer.IconListCellRenderer;
import xyz.sellevia.util.inspector.ComboEditor;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyItem;

/**
	A combobox editor that offers the styles of the style sheet
	that match the style type of the row.
*/
public final class ItemComboEditor extends ComboEditor
{
	public final static Class type = new ItemComboEditor().getClass();
	
	/**
	 * Type index from StyleAttribute.toIndex, used in every sheet lookup.
	 */
	private int level;
	private StyleSheet lookup;
	/**
	 * Selected for values with no match. It stays null unless init creates it.
	 */
	private Style nullItem = null;
	
	public final void setValue(Object value)
	{
		Style style = null;
		
		// Matching is by key, so the selected item is the sheet's own instance rather than the
		// Style passed in.
		if (value != null)
			style = lookup.getStyleByKeyAndType(
				((Style)value).getKey(), level);
		
		if (style == null)
			style = nullItem;
		
		combo.setSelectedItem(style);
	}
	
	public final Object getValue() { return combo.getSelectedItem(); }
	
	public final void init(PropertyInspector component, xyz.sellevia.util.property.Property node)
	{
		Property h = (Property)node;
		
		super.init(component, h);
		
		combo.setRenderer(new IconListCellRenderer(
				((ValuePropertyEditor)component).getContext(), combo));
		
		lookup = ((ValuePropertyEditor)component).getStyleSet();
		level = StyleAttribute.toIndex(h.getSubtype());
		
		List items
			= lookup.getStylesOfType(level);
		StyleAttribute style;
		
		// With option 64 set, no placeholder is made. Otherwise one is made only when the
		// attribute has a style name.
		if (!(style = (StyleAttribute)h).hasOption(64))
		{
			if (style.getStyleName() != null)
			{
				nullItem = new NamedStyle(
					style.getStyleName(),
					level);
				
				// The row found at the attribute's flags is set to the placeholder before the
				// placeholder is inserted at the head of the list.
				PropertyItem d = component.getRowAt(h.getFlags());
				d.setValue(nullItem);
				items.add(0, nullItem);
			}
		}
		
		setItems(items);
	}
	
	public final Object lookupValue(PropertyItem descriptor, xyz.sellevia.util.property.Property node)
	{
			Object value = ((Property)node).getValue();
			
			if (value instanceof Style)
				return lookup.getStyleByKeyAndType(
					((Style)value).getKey(), level);
			
			return null;
	}
	
	public final boolean matches(PropertyItem descriptor, xyz.sellevia.util.property.Property node)
	{
			Object value = ((Property)node).getValue();
			
			// True only for a Style whose key and type resolve in the sheet. Null and other values
			// give false.
			if (value instanceof Style
				&& lookup.getStyleByKeyAndType(((Style)value)
				.getKey(), level) != null)
					return true;
					
			return false;
	}
}
