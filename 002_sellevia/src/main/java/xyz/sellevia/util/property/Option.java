package xyz.sellevia.util.property;

import xyz.sellevia.util.StringUtil;

/**
 * A named descriptor with optional numeric flags, display name, label, span and group mode.
 * 
 * <p>Options with non-zero flags are identified by their flags, others by their name.</p>
 */

public class Option
{
	/**
	 * A shared default instance.
	 */
	
	static Option EMPTY = new Option();
	
	/**
	 * The numeric flags of this option.
	 */

	protected int flags=0;

	/**
	 * The name of the option.
	 */

	protected String name;

	/**
	 * Constructs a group option with the given name.
	 * 
	 * @param name the name of the option
	 */
	
	public Option(String name)
	{
		this.name = name;

		markGroup(true);
	}

	/**
	 * Constructs a group option with given numeric flags and name.
	 * 
	 * @param flags the numeric flags
	 * @param name the name of the option
	 */
	
	public Option(int flags, String name)
	{
		this.flags = flags;
		this.name = name;

		markGroup(true);
	}
	
	/**
	 * Constructs a group option with a fixed set of flags, a name and an alias.
	 * 
	 * @param flags not used
	 * @param name the raw name
	 * @param alias the display name
	 */
	
	public Option(int flags, String name, String alias)
	{
		this.flags = 84934656;
		this.name = name;
		this.alias = alias;

		markGroup(true);
	}

	/**
	 * Constructs a plain option with an empty name.
	 */

	protected Option()
	{
		// This constructor leaves the option as a non-group; the shared EMPTY instance is built
		// with it.
		name = StringUtil.EMPTY;
	}

	/**
	 * Copy constructor for this option.
	 * 
	 * @param o the option instance to copy
	 */
	
	protected Option(Option o)
	{
		this.flags = o.flags;
		this.name = o.name;

		this.alias = o.alias;
		this.label = o.label;
		this.group = o.group;
		this.mode  = o.mode;
		this.span  = o.span;
	}

	@Override
	public Object clone()
	{
		// The copy is always a plain Option, so a subclass must override clone to keep its own
		// type.
		return new Option(this);
	}

	@Override
	public int hashCode()
	{
		// Options with equal non-zero flags are equal regardless of name, which keeps hashCode
		// consistent with equals.
		return (this.flags != 0)?this.flags:this.name.hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof Option))
			return false;

		if(this.flags != ((Option)obj).flags)
			return false;

		if(this.flags == 0 && !this.name.equals(((Option)obj).name))
			return false;

		return true;
	}

	/**
	 * Retrieves the flags of this option.
	 * 
	 * @return the numeric flags
	 */
	
	public final int getFlags()
	{
		return flags;
	}

	/**
	 * Retrieves the name of this option.
	 * 
	 * @return the name
	 */

	public final String getName()
	{
		return name;
	}

	private String alias = null;
	protected String label = null;
	
	public final void setAlias(String t)
	{
		alias = t;
	}

	/**
	 * Retrieves the display name of this option.
	 * 
	 * @return the alias or the raw name if there is none
	 */
	
	public final String getDisplayName()
	{
		return (alias != null)?alias:name;
	}
	
	/**
	 * Retrieves the label of this option.
	 * 
	 * @return the label or null
	 */
	
	public final String getLabel()
	{
		return label;
	}
	
	private int span = 4;

	public final void setSpan(int span)
	{
		this.span = span;
	}

	public final int getSpan()
	{
		return span;
	}

	// Group option

	/** Whether this option is a group. */

	private boolean group = false;

	/** The group mode. */

	private int mode = 0;

	public final void markGroup(boolean group)
	{
		this.group = group;
	}

	public final boolean isGroup()
	{
		return group;
	}

	public final void setMode(int mode)
	{
		this.mode = mode;
	}

	public final int getMode()
	{
		return mode;
	}
	
	public final int toggleMode()
	{
		// Only bit 0 flips: 1 and 0 swap, while 2 becomes 3, which is neither on nor off.
		return this.mode ^= 1;
	}
	
	public final boolean isModeOff()
	{
		return (mode==0);
	}
	
	public final boolean isModeOn()
	{
		// The mode counts as on only when it is exactly 1.
		return (mode==1);
	}
}
