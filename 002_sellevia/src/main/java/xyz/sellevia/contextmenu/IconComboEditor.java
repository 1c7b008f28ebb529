/*
 * Choice combo editor that loads seven icons through the TemplateFrame's messages in init and
 * installs an IconCellRenderer, which reads the package-visible icons array. The inspector passed
 * to init must be a ValuePropertyEditor. getIconValue maps an index to its number through
 * MathUtil.valueOf.
 */
package xyz.sellevia.contextmenu;

import javax.swing.Icon;

import xyz.sellevia.element.Property;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.ChoiceComboEditor;
import xyz.sellevia.util.inspector.PropertyInspector;

/**
	A combobox editor for style types, shown with their icons.
*/
public final class IconComboEditor extends ChoiceComboEditor
{
	public final static Class type = new IconComboEditor().getClass();
	
	Icon[] icons;
	
	protected final Object getIconValue(xyz.sellevia.util.property.Property node, int index)
	{
		return MathUtil.valueOf(index);
	}
	
	public final void init(PropertyInspector component, xyz.sellevia.util.property.Property node)
	{
		super.init(component, node);
		
		TemplateFrame plugin = ((ValuePropertyEditor)component).getContext();
		
		// Sized for the first seven IconPaths.PATHS entries, which IconCellRenderer indexes as
		// choice + 1.
		icons = new Icon[7];
		
		for (int i = 0; i < 7; i++)
			icons[i] = plugin.getMessages()
				.getIcon(IconPaths.PATHS[i]);
		
		combo.setRenderer(new IconCellRenderer(this));
	}
}
