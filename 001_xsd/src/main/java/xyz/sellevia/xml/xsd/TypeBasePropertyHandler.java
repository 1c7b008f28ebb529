package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class TypeBasePropertyHandler extends PropertyHandler
{
	/**
	 * Returns the base type; the setter requires an XSDType or null.
	 */
	public final Object getValue(QueryContext ctx, Object owner)
	{
		return ((XSDType)owner).baseType;
	}
	
	public final void setValue(Object owner, Object value)
	{
		((XSDType)owner).baseType = (XSDType)value;
	}
}
