/*
 * Defines the header part of a repeating section, a formatted element that reports isHeader,
 * remaps some inherited depth values and copies itself for a new context, with every copy method
 * routed through copyHeader.
 */
package xyz.sellevia.element;

final class Header extends FormattedElement
{
	public Header( RepeatingSection container )
	{
		super(container, 3, "<HEADER", "</HEADER", -1915536448);
	}

	private Header( RepeatingSection context, Header another )
	{
		super( context, another );
	}

	private Header copyHeader( ElementContext context )
	{
		// The context must be a RepeatingSection, or the cast throws ClassCastException.
		return new Header( (RepeatingSection)context, this );
	}

	@Override
	public final boolean isHeader()
	{
		return true;
	}

	@Override
	public final int getDepth()
	{
		int depth = super.getDepth();
		// Depth 3 or 19 becomes 8, 4 becomes 9, and 5 or 6 becomes 2; any other value, such as 7,
		// is returned as is.
		switch( depth )
		{
			case 3:
			case 19:
				return 8;
			case 4:
				return 9;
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
		return copyHeader(context);
	}

	@Override
	public final GroupElement copyGroupFor(ElementContext context)
	{
		return copyHeader(context);
	}

	@Override
	public final Section copyFor(ElementContext context)
	{
		return copyHeader(context);
	}
}
