package xyz.sellevia.util.inspector;

/**
 * Editor for floating-point properties.
 */
final class DoubleTypes extends BaseCellEditor {

	static final Class TYPE = new DoubleTypes().getClass();

	@Override
	public Object getValue() {
		try {
			return Double.valueOf(getText().trim());
		}
		catch (NumberFormatException ex) {
			return row.getValue();
		}
	}
}
