package xyz.sellevia.contextmenu;

import xyz.sellevia.element.Property;
import xyz.sellevia.util.inspector.ChoiceComboEditor;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.model.ModelNode;

/**
	A row editor for managing list bullet styles.
*/
public final class SwatchComboEditor extends ChoiceComboEditor
{
	static final Class type = new SwatchComboEditor().getClass();
	
	private SwatchCellRenderer renderer;
	
	public final void initialize(PropertyItem descriptor)
	{
		super.initialize(descriptor);
		int[] values = descriptor.getChoices();
		// The renderer is created in bindNode, so bindNode must run before this. Renderer and
		// combo share the same choice values.
		renderer.setValues(values);
		setChoices(values);
	}
	
	public final void bindNode(PropertyInspector component, ModelNode node)
	{
		super.bindNode(component, (Property)node);
		combo.setRenderer(renderer
			= new SwatchCellRenderer(combo));
	}
}
