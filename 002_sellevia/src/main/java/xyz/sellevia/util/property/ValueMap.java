package xyz.sellevia.util.property;

import xyz.sellevia.util.IntHashMap;

/**
 * A value store holding a snapshot of the values, child stores and states of another store.
 */

public class ValueMap implements ValueStore
{
	/**
	 * The entries, keyed by property flags.
	 */
	
	private IntHashMap entries = new IntHashMap();

	/**
	 * Copies the values, child stores and states of the given properties from another store.
	 * 
	 * @param src the store to copy from
	 * @param desc the properties to copy
	 */

	public final void copyFrom(ValueStore src, Property desc[])
	{
		ValueEntry value;

		int i;

		for(i=desc.length; --i>=0;)
		{
			int flags=desc[i].getFlags();
			
			value=new ValueEntry();
			
			// Every given property gets an entry, even when its value is null.
			value.value=src.getPropertyValue(flags);
			
			// State bits: 1 set locally, 2 specified; 4 marks a plain child entry.
			
			if((value.child=src.getChild(flags))!=null)
			{
				// State bits are set only when a child store exists, so hasEntry is true only for
				// those entries. A locally set property also sets the specified bit (3), and being
				// set locally takes precedence.
				if(src.isSetLocally(flags))
					value.flags=3;
				else
				if(src.isSpecified(flags))
				{
					value.flags=2;
				}
				else
				{
					value.flags=4;
				}
			}
			
			entries.put(flags, value);
		}
	}

	// Interface ValueStore

	@Override
	public final Object getPropertyValue(int id)
	{
		ValueEntry e;
		return (e=(ValueEntry)entries.get(id))!=null?e.value:null;
	}
	
	@Override
	public final boolean hasEntry(int id)
	{
		ValueEntry e;
		
		return (e=(ValueEntry)entries.get(id))!=null && e.flags!=0;
	}
	
	@Override
	public final boolean isSetLocally(int id)
	{
		ValueEntry e;
		
		return (e=(ValueEntry)entries.get(id))!=null && (e.flags&1)!=0;
	}
	
	@Override
	public final boolean isSpecified(int id)
	{
		ValueEntry e;
		
		return (e=(ValueEntry)entries.get(id))!=null && (e.flags&2)!=0;
	}
	
	@Override
	public final ValueStore getChild(int id)
	{
		ValueEntry e;
		
		return (e=(ValueEntry)entries.get(id))!=null?e.child:null;
	}
	
	@Override
	public final ValueStore getParentStore()
	{
		// A snapshot has no parent, and setParent has no effect.
		return null;
	}
	
	@Override
	public final void setParent(ValueStore map)
	{
		
	}
}
