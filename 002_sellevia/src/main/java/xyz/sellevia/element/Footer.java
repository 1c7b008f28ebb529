/*
 * Defines the footer part of a repeating section, a formatted element that reports isFooter,
 * remaps some inherited depth values and copies itself for a new context, with every copy method
 * routed through copyFooter.
 */
package xyz.sellevia.element;

final class Footer extends FormattedElement
{
	public Footer( RepeatingSection container )
	{
		super(container, 4, "<FOOTER", "</FOOTER", -1963127090);
	}

	private Footer( RepeatingSection context, Footer another )
	{
		super( context, another );
	}

	private Footer copyFooter( ElementContext context )
	{
		// The context must be a RepeatingSection, or the cast throws ClassCastException.
		return new Footer( (RepeatingSection)context, this );
	}

	@Override
	public final boolean isFooter()
	{
		return true;
	}

	@Override
	public final int getDepth()
	{
		int depth = super.getDepth();
		// Depth 3 or 19 becomes 8, 4 becomes 10, and 5 or 6 becomes 2; any other value, such as 7,
		// passes through.
		switch( depth )
		{
			case 3:
			case 19:
				return 8;
			case 4:
				return 10;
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
		return copyFooter(context);
	}

	@Override
	public final GroupElement copyGroupFor(ElementContext context)
	{
		return copyFooter(context);
	}

	@Override
	public final Section copyFor(ElementContext context)
	{
		return copyFooter(context);
	}
}
