package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class PropertyArrayPropertyHandler extends PropertyHandler
{
	public final Object getValue(QueryContext ctx, Object owner)
	{
		return ((XSDProperty)owner).values;
	}
	
	/**
	 * Stores the array itself without copying; changes made by the caller remain visible.
	 */
	public final void setValue(Object owner, Object value)
	{
		((XSDProperty)owner).values = (Object[])value;
	}
}
