/*
 * Defines the body group of a repeating section, which reports itself as a root, remaps some
 * inherited depth values and makes copies bound to a new context, with every copy method routed
 * through copyBody.
 */
package xyz.sellevia.element;

public class Body extends GroupElement
{
	public Body( RepeatingSection container )
	{
		super(container, "<BODY", "</BODY", 1763198869);
	}

	public Body( RepeatingSection context, Body another )
	{
		super( context, another );
	}

	public Body copyBody( ElementContext context )
	{
		// The context must be a RepeatingSection; any other ElementContext makes this cast throw
		// ClassCastException.
		return new Body( (RepeatingSection)context, this );
	}

	@Override
	public final boolean isRoot()
	{
		return true;
	}

	@Override
	public final int getDepth()
	{
		int depth = super.getDepth();
		// Inherited depth 3 or 19 becomes 8, 4 becomes 11, 5 becomes 16 and 6 becomes 18, while
		// any other value, such as 2, passes through unchanged.
		switch( depth )
		{
			case 3:
			case 19:
				return 8;
			case 4:
				return 11;
			case 5:
				return 16;
			case 6:
				return 18;
			default:
				return depth;
		}
	}

	@Override
	public GroupElement copyGroupFor(ElementContext context)
	{
		return copyBody( context );
	}

	@Override
	public Section copyFor( ElementContext context )
	{
		return copyBody( context );
	}
}
