package xyz.sellevia.element;

/**
 * Style known only by its name; it holds no property entries.
 */
public final class NamedStyle
	extends Style
{
	private String name;

	/**
	 * Creates a style whose type is unknown (-1).
	 */
	public NamedStyle(String name) {
		this(name, -1);
	}

	public NamedStyle(String name, int type) {
		// No property collection is built. The name and hasEntry are overridden to work without
		// it.
		super((byte) 0);
		this.name = name;
		this.type = type;
	}

	public final String getName() {
		return name;
	}

	/**
	 * Always false, so a named style compares as having no properties.
	 */
	public final boolean hasEntry(int code) {
		return false;
	}

	public final int compareTo(Object other) {
		return super.compareByName((Style)other);
	}
}
