/*
 * Shows an array value as its elements joined by ", " in a text field that bindRow always makes
 * read-only, and getValue hands back the row's own value unchanged.
 */
package xyz.sellevia.util.inspector;

/**
 * Read-only display of multi-valued properties: the values joined by commas.
 */
final class NullTypes extends BaseCellEditor {

	static final Class TYPE = new NullTypes().getClass();

	@Override
	public void bindRow(PropertyItem item) {
		super.bindRow(item);
		textField.setEditable(false);
	}

	@Override
	public void setValue(Object value) {
		// An array holding 1, 2 and 3 shows as "1, 2, 3"; any other value falls back to its string
		// form.
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					buf.append(", ");
				buf.append(values[i]);
			}
			setText(buf.toString());
		}
		else
			super.setValue(value);
	}

	@Override
	public Object getValue() {
		return row.getValue();
	}
}
