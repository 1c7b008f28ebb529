package xyz.sellevia.util.property;

/**
 * A name-value pair.
 */

public final class NamedValue
{
	/**
	 * The name.
	 */

	public String name;

	/**
	 * The value.
	 */

	public Object value;

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param name the name for the entry
	 * @param value the value of the entry
	 */
	
	public NamedValue(String name, Object value)
	{
		// Both references are stored as given.
		this.name = name;
		this.value = value;
	}
}
