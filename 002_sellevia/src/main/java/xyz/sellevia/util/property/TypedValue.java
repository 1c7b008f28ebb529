package xyz.sellevia.util.property;

import xyz.sellevia.util.MathUtil;

/**
 * A type id with either a single value or an array of values.
 */

final public class TypedValue
{
	/**
	 * The type id.
	 */
	
	public int type;

	/**
	 * The single value.
	 */
	
	public Object value=null;
	
	/**
	 * The array of values.
	 */
	
	public Object[] values=null;
	
	/**
	 * Constructs an instance with the value <code>Boolean.TRUE</code>.
	 * 
	 * @param type the type id
	 */
	
	public TypedValue(int type)
	{
		this.type=type;
		
		this.value=Boolean.TRUE;
	}
	
	/**
	 * Constructs an instance with a single value.
	 * 
	 * @param type the type id
	 * @param defaultValue the value
	 */
	
	public TypedValue(int type, Object defaultValue)
	{
		this.type=type;
		
		this.value=defaultValue;
	}
	
	/**
	 * Constructs an instance with an int value.
	 * 
	 * @param type the type id
	 * @param color the value
	 */
	
	public TypedValue(int type, int color)
	{
		this.type=type;
		
		// The int is boxed through MathUtil.toInteger.
		this.value=MathUtil.toInteger(color);
	}

	/**
	 * Constructs an instance of type 4 with the value <code>Boolean.TRUE</code>.
	 * 
	 * @param types not used
	 * @param value not used
	 */
	
	public TypedValue(int types, boolean value)
	{
		this.type=4;
		
		this.value=Boolean.TRUE;
	}
	
	/**
	 * Constructs an instance with an array of values.
	 * 
	 * @param type the type id
	 * @param objects the values
	 */

	public TypedValue(int type, Object[] objects)
	{
		this.type=type;
		
		this.values=objects;
	}

	/**
	 * Constructs an instance of type 5 from the first 15 entries of an int array.
	 * 
	 * @param kind not used
	 * @param masks the values
	 */

	public TypedValue(int kind, int masks[])
	{
		this.type=5;
		
		// Exactly 15 entries are taken: a shorter array throws ArrayIndexOutOfBoundsException, and
		// extra entries are ignored.
		this.values=new Object[15];
		
		int i=15;
		
		while(--i>=0)
		{
			this.values[i]=MathUtil.toInteger(masks[i]);
		}
	}
}
