package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;

final class StepProperties extends LayoutNode
{
	/**
	 * Null until init runs. RepeatingSection.getDepth reads it as the style setting.
	 */
	ElementProperty styleProps;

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
		// The cast throws if property 1912602624 is not an ElementProperty.
		styleProps = (ElementProperty)getProperty( 1912602624 );
		styleProps.setOption(528, false);
	}
}
