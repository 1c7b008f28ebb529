package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class PropertyRowValuePropertyHandler extends PropertyHandler
{
	public final Object getValue(QueryContext ctx, Object owner)
	{
		// Read-only access to the row's value; there is no setter.
		return ((XSDPropertyRow)owner).value;
	}
}
