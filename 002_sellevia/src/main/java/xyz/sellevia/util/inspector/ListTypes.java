package xyz.sellevia.util.inspector;

/**
 * Choice list editor for properties with a value array.
 */
final class ListTypes extends ChoiceComboEditor {

	static final Class TYPE = new ListTypes().getClass();
}
