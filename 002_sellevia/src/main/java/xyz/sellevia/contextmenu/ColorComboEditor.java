/*
 * Choice combo row editor that draws its entries with a StyleComboRenderer in an italic font. init
 * builds the renderer. bindRow, which relies on it, passes the row's choice codes to the renderer
 * as fallbacks and to the combo as its items.
 */
package xyz.sellevia.contextmenu;

import java.awt.Color;
import java.awt.Font;

import xyz.sellevia.element.Property;
import xyz.sellevia.util.inspector.ChoiceComboEditor;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyItem;

/**
	A combobox editor for choice rows, shown in an italic font,
	with a palette of colors for its choices.
*/
public final class ColorComboEditor extends ChoiceComboEditor
{
	final static Class type = new ColorComboEditor().getClass();
	final static Color[] palette = new Color[]
	{
		Color.black,
		Color.black,
		new Color(0x333399),
		new Color(0x008000),
		new Color(0x993333),
		new Color(0x996600),
		new Color(0x008000),
	};
	
	private StyleComboRenderer renderer;
	
	public final void bindRow(PropertyItem x)
	{
		super.bindRow(x);
		
		int[] values = x.getChoices();
		renderer.setFallbackTypes(values);
		setChoices(values);
	}
	
	public final void init(PropertyInspector component,
		xyz.sellevia.util.property.Property node)
	{
		super.init(component, node);
		
		combo.setRenderer(renderer
			= new StyleComboRenderer(combo));
			
		// Deriving from the current font keeps its family and size and changes only the style.
		combo.setFont(combo.getFont().deriveFont(Font.ITALIC));
	}
}
