package xyz.sellevia.util.inspector;

/**
 * Text editor for properties of the extended type.
 */
final class ExtendedTypes extends BaseCellEditor {

	static final Class TYPE = new ExtendedTypes().getClass();
}
