package xyz.sellevia.util.inspector;

/**
 * Text editor for string properties.
 */
final class StringTypes extends BaseCellEditor {

	static final Class TYPE = new StringTypes().getClass();
}
