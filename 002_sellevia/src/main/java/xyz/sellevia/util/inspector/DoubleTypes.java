/*
 * A choice editor whose items are the row's Integer choice values. Both the list entries and the
 * shown text give each value's display name from the row's attribute.
 */
package xyz.sellevia.util.inspector;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import xyz.sellevia.util.property.Property;

/**
 * Editor for integer enumerations (type 6): a choice of the row's enum values, each shown by its
 * display name.
 */
final class DoubleTypes extends ChoiceComboEditor {

	static final Class TYPE = new DoubleTypes().getClass();

	@Override
	public void init(PropertyInspector owner, Property desc) {
		super.init(owner, desc);
		// Only the text handed to the list renderer changes; the combo items stay Integers, so
		// getValue still returns the number.
		combo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean selected, boolean focused) {
				return super.getListCellRendererComponent(list, nameOf(value), index, selected, focused);
			}
		});
	}

	final String nameOf(Object value) {
		// Before any row is bound, or for an item that is not an Integer, the value's string form
		// is used, and null gives "null".
		return value instanceof Integer && row != null
			? row.getAttribute().getDisplayName(((Integer) value).intValue()) : String.valueOf(value);
	}

	@Override
	public String getText() {
		return nameOf(combo.getSelectedItem());
	}
}
