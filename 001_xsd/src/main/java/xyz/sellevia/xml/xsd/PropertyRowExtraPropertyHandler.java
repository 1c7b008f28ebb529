package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class PropertyRowExtraPropertyHandler extends PropertyHandler
{
	public final Object getValue(QueryContext ctx, Object owner)
	{
		// Read-only access to the row's extra data.
		return ((XSDPropertyRow)owner).extra;
	}
}
