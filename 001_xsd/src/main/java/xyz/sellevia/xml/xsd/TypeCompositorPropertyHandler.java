package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class TypeCompositorPropertyHandler extends PropertyHandler
{
	/**
	 * Returns the type's compositor; the setter casts, so only XSDCompositor values or null can be
	 * assigned.
	 */
	public final Object getValue(QueryContext ctx, Object owner)
	{
		return ((XSDType)owner).compositor;
	}
	
	public final void setValue(Object owner, Object value)
	{
		((XSDType)owner).compositor = (XSDCompositor)value;
	}
}
