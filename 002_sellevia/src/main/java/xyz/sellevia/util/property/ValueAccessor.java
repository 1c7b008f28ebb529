/*
 * Forwards every ValueStore query to a source store that can be replaced, and adds static helpers
 * that read typed values from any ValueProvider. The no-argument constructor leaves source null,
 * and the forwarding methods dereference it, so setSource must be called before any of them.
 */
package xyz.sellevia.util.property;

import java.awt.Color;

/**
 * A value store delegating to another store, with typed helper lookups.
 */

public class ValueAccessor extends TypedReaderBase implements TypedReader
{
	/**
	 * The store delegated to.
	 */
	
	protected ValueStore source=null;

	public ValueAccessor()
	{/**/}
	
	/**
	 * Constructs an instance delegating to the given store.
	 * 
	 * @param parent the store to delegate to
	 */
	
	public ValueAccessor(ValueStore parent)
	{
		source=parent;
	}

	public final void setSource(ValueStore map)
	{
		this.source=map;
	}

	public final ValueStore getSource()
	{
		return source;
	}

	@Override
	public Object getPropertyValue(int id)
	{
		return source.getPropertyValue(id);
	}
		
	@Override
	public boolean isSetLocally(int id)
	{
		return source.isSetLocally(id);
	}
	
	@Override
	public boolean isSpecified(int id)
	{
		return source.isSpecified(id);
	}
	
	@Override
	public boolean hasEntry(int id)
	{
		return source.hasEntry(id);
	}
	
	@Override
	public ValueStore getChild(int id)
	{
		return source.getChild(id);
	}
	
	@Override
	public ValueStore getParentStore()
	{
		return source.getParentStore();
	}
	
	@Override
	public void setParent(ValueStore map)
	{
		source.setParent(map);
	}

	// Helper methods

	public static int getInt(ValueProvider dual, int id)
	{
		Object r;
		
		// A null or non-Number value gives 0, and intValue truncates, so a Double of 3.9 gives 3.
		if((r=dual.getPropertyValue(id)) instanceof Number)
			return ((Number)r).intValue();
		
		return 0;
	}
	
	public static float getFloat(ValueProvider dual, int id)
	{
		Object r;
		
		if((r=dual.getPropertyValue(id)) instanceof Number)
			return ((Number)r).floatValue();
		
		return 0.0F;
	}

	public static float getPositiveFloat(ValueProvider dual, int id)
	{
		Object r;
		float v;
		
		// A negative result, a missing value and NaN all fail the >= 0 test and give 0, so -2.5
		// gives 0.0 and 3.5 stays 3.5.
		if((v=((r=dual.getPropertyValue(id)) instanceof Number)?((Number)r).floatValue():0.0F)>=0f)
			return v;
		
		return 0.0F;
	}
	
	public static Color getColor(ValueProvider dual, int id)
	{
		Object r;
		
		// Returns null when the value is missing or is not a Color, so callers must supply their
		// own fallback colour.
		if((r=dual.getPropertyValue(id)) instanceof Color)
			return (Color)r;
		
		return null;
	}
}
