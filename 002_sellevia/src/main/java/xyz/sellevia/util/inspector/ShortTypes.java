/*
 * Reads the trimmed text as a Short; a number outside -32768 to 32767, or text that is not a
 * number, keeps the row's current value.
 */
package xyz.sellevia.util.inspector;

/**
 * Editor for short-valued properties.
 */
final class ShortTypes extends BaseCellEditor {

	static final Class TYPE = new ShortTypes().getClass();

	@Override
	public Object getValue() {
		try {
			return Short.valueOf(getText().trim());
		}
		catch (NumberFormatException ex) {
			return row.getValue();
		}
	}
}
