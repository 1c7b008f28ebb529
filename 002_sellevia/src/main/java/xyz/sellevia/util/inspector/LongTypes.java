package xyz.sellevia.util.inspector;

/**
 * Editor for long-valued properties.
 */
final class LongTypes extends BaseCellEditor {

	static final Class TYPE = new LongTypes().getClass();

	@Override
	public Object getValue() {
		try {
			return Long.valueOf(getText().trim());
		}
		catch (NumberFormatException ex) {
			return row.getValue();
		}
	}
}
