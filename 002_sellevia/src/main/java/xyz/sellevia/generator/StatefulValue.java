/*
 * Extends Property with an int state that starts at 0; setState moves it to 1 and applyPending
 * reads it back. The public constructors pass their arguments straight to Property's. Cloning goes
 * through the private copy constructor, which also carries the state over, so a clone of a value
 * in state 1 reports 1 as well.
 */
package xyz.sellevia.generator;

import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.TypedValue;

/**
* A property with an additional state flag.
*/
public final class StatefulValue 
	extends Property
{
	private int state = 0;
	
	
	public StatefulValue(String name, int id)
	{
		super(name, id);
	}
	
	public StatefulValue(String name, int id, int type)
	{
		super(name, id, type);
	}
	
	public StatefulValue(String name, int id, TypedValue value)
	{
		super(name, id, value);
	}

	public StatefulValue(String name, int id, int type, 
		TypedValue value)
	{
		super(name, id, type, value);
	}
		
	public StatefulValue(String name, int[] ids, String[] levels)
	{
		super(name, ids, levels);
	}
	
	private StatefulValue(StatefulValue copyFrom)
	{
		super(copyFrom);
		// Copied explicitly because Property's copy constructor knows nothing of this field;
		// without this line every clone would start again at 0.
		this.state = copyFrom.state;
	}
	
	@Override
	public final Object clone()
	{
		return new StatefulValue(this);
	}

	/** Sets the state to 1; the argument is ignored. */
	public final void setState(int state)
	{
		this.state = 1;
	}
	
	/**
	 * Only reads the state and does not reset it, so repeated calls return the same value until
	 * setState is called.
	 */
	public final int applyPending()
	{
		return state;
	}
}
