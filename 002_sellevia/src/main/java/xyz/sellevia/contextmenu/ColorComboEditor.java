package xyz.sellevia.contextmenu;

import java.awt.Color;
import java.awt.Font;

import xyz.sellevia.element.Property;
import xyz.sellevia.util.inspector.ChoiceComboEditor;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.model.ModelNode;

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
	
	public final void initialize(PropertyItem x)
	{
		super.initialize(x);
		
		int[] values = x.getChoices();
		// The renderer is created in bindNode, so bindNode must run before this. Renderer and
		// combo share the same choice values.
		renderer.setValues(values);
		setChoices(values);
	}
	
	public final void bindNode(PropertyInspector component,
		ModelNode node)
	{
		super.bindNode(component, (Property)node);
		
		combo.setRenderer(renderer
			= new StyleComboRenderer(combo));
			
		// Derived from the current font, so family and size are kept and only the style becomes
		// italic.
		combo.setFont(combo.getFont().deriveFont(Font.ITALIC));
	}
}
