/*
 * Choice combo editor that installs a SwatchCellRenderer in init. bindRow gives the row's choice
 * codes to that renderer and the combo, so init must come first.
 */
package xyz.sellevia.contextmenu;

import xyz.sellevia.element.Property;
import xyz.sellevia.util.inspector.ChoiceComboEditor;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyItem;

/**
	A row editor for managing list bullet styles.
*/
public final class SwatchComboEditor extends ChoiceComboEditor
{
	static final Class type = new SwatchComboEditor().getClass();
	
	private SwatchCellRenderer renderer;
	
	public final void bindRow(PropertyItem descriptor)
	{
		super.bindRow(descriptor);
		int[] values = descriptor.getChoices();
		// The first choice becomes the renderer's fallback.
		renderer.setValues(values);
		setChoices(values);
	}
	
	public final void init(PropertyInspector component, xyz.sellevia.util.property.Property node)
	{
		super.init(component, node);
		combo.setRenderer(renderer
			= new SwatchCellRenderer(combo));
	}
}
