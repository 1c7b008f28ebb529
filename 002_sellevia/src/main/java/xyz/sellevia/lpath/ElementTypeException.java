/*
 * Error type for element-type list parsing, carrying a message and level, with the title "Element
 * Type Exception".
 */
package xyz.sellevia.lpath;

public final class ElementTypeException extends LevelledException {
	public ElementTypeException(String message, int level) {
		super(message, level);
	}

	@Override
	public final String getTitle() {
		return "Element Type Exception";
	}
}
