/*
 * Reads the text as an Integer after trimming; text that does not parse, such as "12a", keeps the
 * row's current value.
 */
package xyz.sellevia.util.inspector;

/**
 * Editor for integer-valued properties.
 */
final class IntTypes extends BaseCellEditor {

	static final Class TYPE = new IntTypes().getClass();

	@Override
	public Object getValue() {
		try {
			return Integer.valueOf(getText().trim());
		}
		catch (NumberFormatException ex) {
			return row.getValue();
		}
	}
}
