package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;
import xyz.sellevia.xml.QName;

final class GlobalElementNamePropertyHandler extends PropertyHandler
{
	/**
	 * Exposes the element's qualified name; the setter requires a QName or null.
	 */
	public final Object getValue(QueryContext ctx, Object owner)
	{
		return ((XSDGlobalElement)owner).qName;
	}
	
	public final void setValue(Object owner, Object value)
	{
		((XSDGlobalElement)owner).qName = (QName)value;
	}
}
