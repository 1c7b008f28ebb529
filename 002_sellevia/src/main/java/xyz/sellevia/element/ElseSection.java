/*
 * Defines the else part of a repeating section, a formatted element that remaps some inherited
 * depth values and copies itself for a new context, with all three copy methods routed through
 * copyElse.
 */
package xyz.sellevia.element;

final class ElseSection extends FormattedElement
{
	public ElseSection( RepeatingSection container )
	{
		super(container, 5, "<ELSE", "</ELSE", 1763285804);
	}

	private ElseSection( RepeatingSection context, ElseSection another )
	{
		super( context, another );
	}

	private ElseSection copyElse( ElementContext context )
	{
		// The context must be a RepeatingSection, or the cast throws ClassCastException.
		return new ElseSection( (RepeatingSection)context, this );
	}

	@Override
	public final int getDepth()
	{
		int depth = super.getDepth();
		// Depth 3 or 19 becomes 8, and 4, 5 and 6 all collapse to 2; other values, such as 7, are
		// returned unchanged.
		switch( depth )
		{
			case 3:
			case 19:
				return 8;
			case 4:
			case 5:
			case 6:
				return 2;
			default:
				return depth;
		}
	}

	@Override
	public final FormattedElement copy(ElementContext context)
	{
		return copyElse(context);
	}

	@Override
	public final GroupElement copyGroupFor(ElementContext context)
	{
		return copyElse(context);
	}

	@Override
	public final Section copyFor(ElementContext context)
	{
		return copyElse(context);
	}
}
