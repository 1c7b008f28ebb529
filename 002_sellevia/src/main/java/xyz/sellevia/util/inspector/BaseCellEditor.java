/*
 * Serves as both the editor and the renderer for one property kind: a text field for editing and a
 * label for drawing. init must run before any other call, since it creates both components.
 * bindRow then attaches the current row, and getValue converts the field's text back according to
 * the type of that row's current value. Subclasses override setValue, getValue or getText to
 * change the conversion, and call commitEdit or cancelEdit to end the inspector's table edit from
 * inside the editor.
 */
package xyz.sellevia.util.inspector;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

import xyz.sellevia.util.property.Property;

/**
 * A text field editor and label renderer for one property kind. The text is the value's
 * string form; subclasses convert between text and value in setValue and getValue.
 */
public class BaseCellEditor implements CellEditor, CellRenderer {

	protected PropertyInspector inspector;
	protected Property desc;
	protected PropertyItem row;
	protected JTextField textField;
	private JLabel label;
	private boolean cacheable;

	@Override
	public void init(PropertyInspector owner, Property desc) {
		inspector = owner;
		this.desc = desc;
		textField = new JTextField();
		textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		label = new JLabel();
		label.setOpaque(true);
		label.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
	}

	@Override
	public void bindRow(PropertyItem item) {
		row = item;
		textField.setEditable(item.isEditable());
	}

	@Override
	public void setValue(Object value) {
		setText(value != null ? value.toString() : null);
	}

	/**
	 * The text converted to the kind of the row's current value (a number or a boolean);
	 * otherwise the text itself.
	 */
	@Override
	public Object getValue() {
		String text = getText();
		Object old = row != null ? row.getValue() : null;
		// A number that does not parse keeps the row's old value: with an Integer 5 and the text
		// "5x", the result is 5. With no row bound, or a value that is neither a number nor a
		// boolean, the text itself is returned.
		try {
			if (old instanceof Integer)
				return Integer.valueOf(text.trim());
			if (old instanceof Short)
				return Short.valueOf(text.trim());
			if (old instanceof Long)
				return Long.valueOf(text.trim());
			if (old instanceof Float)
				return Float.valueOf(text.trim());
			if (old instanceof Double)
				return Double.valueOf(text.trim());
		}
		catch (NumberFormatException ex) {
			return old;
		}
		// Boolean.valueOf never fails: any text other than "true", in any case, gives false.
		if (old instanceof Boolean)
			return Boolean.valueOf(text.trim());
		return text;
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public String getText() {
		return textField.getText();
	}

	@Override
	public Component getEditorComponent() {
		return textField;
	}

	/**
	 * ValueEditor ends the edit only when validate agrees, so validate is the one hook a subclass
	 * has for refusing input.
	 */
	@Override
	public final boolean stopEditing() {
		return validate();
	}

	/**
	 * @return false to refuse the input.
	 */
	protected boolean validate() {
		return true;
	}

	/**
	 * Does nothing unless the inspector's table is still editing, so a late call after the edit
	 * has ended has no effect.
	 */
	protected final void commitEdit() {
		if (inspector.isEditing())
			inspector.getCellEditor().stopCellEditing();
	}

	protected final void cancelEdit() {
		if (inspector.isEditing())
			inspector.getCellEditor().cancelCellEditing();
	}

	//***** CellRenderer

	@Override
	public final void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	/**
	 * The same label is reused for every row and gets its text from getText, so a subclass's text
	 * form (such as a choice label) is what gets drawn.
	 */
	@Override
	public Component getRendererComponent(PropertyItem item, boolean selected) {
		bindRow(item);
		Object value = item.getValue();
		if (value != null)
			setValue(value);
		else
			setValue(null);
		label.setText(getText());
		return label;
	}

	/**
	 * Pasting is allowed only between properties of the same type.
	 */
	@Override
	public boolean matches(PropertyItem item, Property attr) {
		return attr.getType() == item.getAttribute().getType();
	}

	@Override
	public Object lookupValue(PropertyItem item, Property attr) {
		return attr.getValue();
	}
}
