package xyz.sellevia.util.property;

/**
 * A listener notified with a property.
 */

public interface ElementListener
{
	/**
	 * Invoked with the given property.
	 * 
	 * @param desc the property
	 */
	
	public void visit(Property desc);
}
