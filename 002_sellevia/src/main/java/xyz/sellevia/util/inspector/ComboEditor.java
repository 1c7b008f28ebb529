/*
 * Replaces the text field of BaseCellEditor with a combo box whose selected item is both the value
 * and, through its string form, the text. setItems fills the list, and bindRow enables the box
 * only for editable rows.
 */
package xyz.sellevia.util.inspector;

import java.awt.Component;
import java.util.List;

import javax.swing.JComboBox;

import xyz.sellevia.util.property.Property;

/**
 * An editor that offers a list of items in a combo box; the value is the selected item.
 */
public class ComboEditor extends BaseCellEditor {

	protected JComboBox combo;

	@Override
	public void init(PropertyInspector owner, Property desc) {
		super.init(owner, desc);
		combo = new JComboBox();
		combo.setBorder(null);
	}

	@Override
	public void bindRow(PropertyItem item) {
		super.bindRow(item);
		combo.setEnabled(item.isEditable());
	}

	public final void setItems(List items) {
		// The list is emptied first, so items from an earlier row do not remain.
		combo.removeAllItems();
		for (int i = 0; i < items.size(); i++)
			combo.addItem(items.get(i));
	}

	@Override
	public void setValue(Object value) {
		combo.setSelectedItem(value);
	}

	@Override
	public Object getValue() {
		return combo.getSelectedItem();
	}

	@Override
	public String getText() {
		Object item = combo.getSelectedItem();
		// No selection gives empty text, never null.
		return item != null ? item.toString() : "";
	}

	@Override
	public Component getEditorComponent() {
		return combo;
	}
}
