package xyz.sellevia.util.inspector;

/**
 * Choice list editor for boolean properties with a value array.
 */
final class BooleanTypes extends ChoiceComboEditor {

	static final Class TYPE = new BooleanTypes().getClass();
}
