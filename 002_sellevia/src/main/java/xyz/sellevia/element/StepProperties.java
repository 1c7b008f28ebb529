/*
 * Layout properties of a repeating section; init keeps the entry with id 1912602624 in styleProps
 * and turns its option 528 off, and RepeatingSection.getDepth reads that entry.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;

final class StepProperties extends LayoutNode
{
	Property styleProps;

	public StepProperties( RepeatingSection container )
	{
		super(container);
	}
	/**
	 * Clone constructor.
	 */
	private StepProperties(RepeatingSection source, StepProperties another)
	{
		super(source, another);
	}

	@Override
	public final PropertyNode withTemplate(TemplateOwner context)
	{
		return new StepProperties( (RepeatingSection)context, this );
	}

	@Override
	protected final void init()
	{
		super.init();
		// The cast throws if property 1912602624 is not an Property.
		styleProps = (Property)getEntryById( 1912602624 );
		// styleProps is null until init runs, and if getEntryById returns null this line throws
		// NullPointerException.
		styleProps.setOption(528, false);
	}
}
