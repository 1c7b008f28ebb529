package xyz.sellevia.util.property;

import xyz.sellevia.util.tree.TreeNode;

/**
 * A value provider that also keeps per-property state and child stores.
 */

public interface ValueStore extends ValueProvider, TreeNode
{
	/**
	 * Whether the property is set directly in this store, not only in an enclosing one.
	 * 
	 * @param id the flags of the property to query for
	 * @return true if the property is set locally
	 */
	
	boolean isSetLocally(int id);
	
	/**
	 * Whether the property is specified: set here or in an enclosing store.
	 * 
	 * @param id the flags of the property to query for
	 * @return true if the property is specified
	 */
	
	boolean isSpecified(int id);
	
	/**
	 * Determines if this store has an entry for the given property.
	 * 
	 * @param id the flags of the property to query for
	 * @return true if an entry exists
	 */
	
	boolean hasEntry(int id);

	/**
	 * Retrieves the child store of a property.
	 *
	 * @param id the flags of the property
	 * @return the child store or null
	 */
	
	ValueStore getChild(int id);
	
	/**
	 * Retrieves the parent store.
	 * 
	 * @return a reference or null if not set
	 */
	
	ValueStore getParentStore();
	
	/**
	 * Sets the parent store.
	 * 
	 * @param map the new parent
	 * 
	 * @see #getParentStore
	 */
	
	void setParent(ValueStore map);
}
