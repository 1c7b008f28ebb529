/*
 * Property container for a horizontal rule that layers an attached style beneath the rule's own
 * settings. init registers this object as the listener on the style-attribute entry, and visit
 * then keeps that entry in extraProps while it has a value and clears it otherwise. For ids in the
 * rule's id group, the parent-value lookups and isSpecified consult the attached style first. They
 * fall back to the inherited lookup when no style is attached or the style has no entry for the
 * id.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.ValueStore;

final class HorizontalRuleProperties extends TemplateContainer
{
	private final static xyz.sellevia.element.Property[][] defaultIntProps =
	{
		ElementProperties.rowProperties,
		ElementProperties.ruleProperties,
	};

	private final static Option[][] defaultColorProps =
	{
		ElementProperties.rowGroups,
		ElementProperties.ruleGroups,
	};
	/**
	 * The attached style attribute, if it has a value.
	 */
	private StyleAttribute extraProps = null;
	/**
	 * Constructor.
	 */
	public HorizontalRuleProperties( HorizontalRule container )
	{
		super(container, defaultIntProps, defaultColorProps);
	}
	/**
	 * Clone constructor.
	 */
	private HorizontalRuleProperties(HorizontalRule source, HorizontalRuleProperties another)
	{
		super(source, another);
	}

	@Override
	public final PropertyNode withTemplate(TemplateOwner context)
	{
		return new HorizontalRuleProperties( (HorizontalRule) context, this );
	}

	@Override
	protected final void init()
	{
		// If the entry is missing, no listener is set and extraProps stays null, so only the
		// inherited lookups apply.
		Property stylePropsAttrEntry = getEntryById( 184549377 );
		if( stylePropsAttrEntry != null )
			stylePropsAttrEntry.setListener(this);
		super.init();
	}

	@Override
	public final void visit( Property child )
	{
		if( child.getFlags() == 184549377 )
		{
			// A valued entry is cast to StyleAttribute, and the cast throws if it is any other
			// kind of property; an entry without a value detaches the style.
			extraProps = child.hasValue() ? (StyleAttribute)child : null;
		}
		super.visit( child );
	}

	// ids in the 184549376 group may be supplied by the attached style
	@Override
	public final boolean hasParentValue( int id )
	{
		// The mask keeps bits 24 to 30 of the id. For example, 184549380, the id
		// HorizontalRule.getStyle reads, masks to 184549376 and is checked against the style,
		// while an id from another group goes straight to super.
		if( (id & 0x7f000000) == 184549376 && extraProps != null )
		{
			Style style = (Style) extraProps.getValue();
			if( style.hasEntry(id) )
				return true;
		}
		return super.hasParentValue( id );
	}

	@Override
	public final Object getParentValue( int id )
	{
		// Mirrors hasParentValue, so whenever that method returns true through the style, this
		// method returns the style's value for the same id.
		if( (id & 0x7f000000) == 184549376 && extraProps != null )
		{
			Style style = (Style) extraProps.getValue();
			if( style.hasEntry(id) )
				return style.getPropertyValue( id );
		}
		return super.getParentValue( id );
	}

	@Override
	protected final ValueStore getParentAt( int id )
	{
		if( (id & 0x7f000000) == 184549376 && extraProps != null )
		{
			// Returns the style itself as the store, so a caller that follows the parent reaches
			// the same value getParentValue reports.
			Style style = (Style) extraProps.getValue();
			if( style.hasEntry(id) )
				return style;
		}
		return super.getParentAt( id );
	}

	@Override
	public final boolean isSpecified( int id )
	{
		if( (id & 0x7f000000) == 184549376 )
		{
			// A locally set id in the group is always specified.
			if( isSetLocally( id ) )
				return true;
			// The style attribute itself, 184549377, is not specified by its own style. Other ids the
			// style supplies are specified.
			if( id != 184549377 && extraProps != null )
			{
				Style style = (Style)extraProps.getValue();
				if( style.hasEntry( id ) )
					return true;
			}
		}
		// Ids outside the group, and ids neither set locally nor supplied by the style, are
		// decided by the inherited check.
		return super.isSpecified( id );
	}
}
