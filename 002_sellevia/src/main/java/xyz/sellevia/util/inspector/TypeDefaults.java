package xyz.sellevia.util.inspector;

/**
 * The editor for untyped rows and unlisted types: the value as text.
 */
final class TypeDefaults extends BaseCellEditor {

	static final Class TYPE = new TypeDefaults().getClass();
}
