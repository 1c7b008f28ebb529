package xyz.sellevia.util.inspector;

/**
 * Renderer for integer properties (type 4) without a value array: the number as text.
 */
final class BooleanValues extends BaseCellEditor {

	static final Class TYPE = new BooleanValues().getClass();
}
