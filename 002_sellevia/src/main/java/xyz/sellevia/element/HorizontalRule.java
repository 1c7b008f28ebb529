/*
 * Template node for a horizontal rule whose style, width, color and visibility are each read from
 * its HorizontalRuleProperties body by a fixed property id. Margins are read from, and written
 * back to, the body under the shared rule margin ids. The node reports type 9, and only a few
 * subtype indexes allow paragraph children.
 */
package xyz.sellevia.element;

import java.awt.Color;

public class HorizontalRule extends TemplateNode
{
	public HorizontalRule()
	{
		super();
		// Every getter below reads from this body, so it has to exist before any of them is
		// called.
		body = new HorizontalRuleProperties(this);
	}
	/**
	 * Clone constructor.
	 */
	private HorizontalRule( HorizontalRule another )
	{
		super( another );
	}

	public final int getStyle()
	{
		return body.getInt( 184549380 );
	}

	public final float getWidth()
	{
		return body.getFloat( 184549381 );
	}

	public final Color getColor()
	{
		return body.getColor( 184549382 );
	}

	@Override
	public final FloatPadding getMargins()
	{
		// Margins come from the rule margin ids. storeMargins writes the given margins back to the
		// same ids.
		return FloatPadding.create( body, ElementProperties.ruleMarginIds );
	}

	@Override
	public final boolean storeMargins( FloatPadding margins )
	{
		return margins.store( body, ElementProperties.ruleMarginIds );
	}

	@Override
	public final int getVisibility()
	{
		return body.getInt( 184549379 );
	}

	@Override
	public final int getType()
	{
		return 9;
	}

	@Override
	public final TemplateElement copy()
	{
		return new HorizontalRule( this );
	}

	@Override
	public final int[] getSubtypeIds( int index )
	{
		// Indexes 2, 4, 5, 12 and 16 allow paragraph types; every other index, such as 3, allows
		// none.
		switch( index )
		{
		case 2:
		case 4:
		case 5:
		case 12:
		case 16:
			return ElementTypes.paragraphTypes;
		default:
			return ElementTypes.noneTypes;
		}
	}
}
