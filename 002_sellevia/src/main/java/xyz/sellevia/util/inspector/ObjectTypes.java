package xyz.sellevia.util.inspector;

/**
 * Text editor for properties shown by their string form.
 */
final class ObjectTypes extends BaseCellEditor {

	static final Class TYPE = new ObjectTypes().getClass();
}
