package xyz.sellevia.util.property;

/**
 * An entry of a <code>ValueMap</code>.
 */

final class ValueEntry
{
	/**
	 * The value.
	 */
	
	Object value;

	/**
	 * The child store, or null.
	 */
	
	ValueStore child=null;

	/**
	 * State bits.
	 */
	
	int flags=0;
}
