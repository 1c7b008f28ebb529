/*
 * Sets up a frame element's body entries at construction. The style index and title get option 32,
 * suppressed defaults to true, and both suppressed and fixed get option 1024 on and 256 off, after
 * which the extra entry 84934656 is removed. getStyle builds a new Layout on every call from the
 * suppressed and fixed values. The copy constructor leaves copying the body to the base class.
 */
package xyz.sellevia.element;

public class FrameElement extends ElementBase
{
	public FrameElement()
	{
		Property b;

		// style index
		((Property)body.getEntryById(84934657))
			.setOption(32, true);

		// title
		((Property)body.getEntryById(84934658))
			.setOption(32, true);

		// suppressed
		(b = (Property)body.
			getEntryById(84934659)).
			setDefaultValue(Boolean.TRUE);

		// b still refers to the suppressed entry here; it is reassigned to the fixed entry below.
		b.setOption(1024, true);
		b.setOption(256, false);

		// fixed
		(b = (Property)body.
			getEntryById(84934660)).
			setOption(1024, true);

		b.setOption(256, false);

		body.removeExtra(84934656);
	}

	//************************************************************
	// *** copy constructor only ***

	private FrameElement(

		FrameElement e)
	{
		super(e);
	}

	//************************************************************

	public final Layout getStyle()
	{
		Layout x = new Layout(this);

		x.suppressed = body.getBoolean(84934659);
		x.fixed = body.getBoolean(84934660);

		return x;
	}

	//************************************************************

	public final TemplateElement copy()
	{
		return new FrameElement(this);
	}

	//************************************************************

	public final int getStyleIndex()
	{
		return body.getInt(84934657);
	}

	public final String getTitle2()
	{
		return body.getString(84934658);
	}

	//************************************************************

	public final int getType()
	{
		return 14;
	}
}
