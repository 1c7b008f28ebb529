package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class GlobalElementTypePropertyHandler extends PropertyHandler
{
	/**
	 * Returns the element's type; the setter accepts only XSDType or null because of the cast.
	 */
	public final Object getValue(QueryContext ctx, Object owner)
	{
		return ((XSDGlobalElement)owner).type;
	}
	
	public final void setValue(Object owner, Object value)
	{
		((XSDGlobalElement)owner).type = (XSDType)value;
	}
}
