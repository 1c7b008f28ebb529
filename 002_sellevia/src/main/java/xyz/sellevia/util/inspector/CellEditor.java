package xyz.sellevia.util.inspector;

import java.awt.Component;

import xyz.sellevia.util.property.Property;

/**
 * Edits the value cell of the rows of one property kind. PropertyInspector creates one per
 * class, type and length and caches it; ValueEditor binds it to the edited row.
 */
public interface CellEditor {

	void init(PropertyInspector owner, Property desc);

	void bindRow(PropertyItem item);

	void setValue(Object value);

	Object getValue();

	Component getEditorComponent();

	/**
	 * @return false when the input is refused and editing goes on.
	 */
	boolean stopEditing();
}
