/*
 * Reads and writes an XSDProperty's values array; the assigned array is stored as given, not
 * copied.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class PropertyArrayPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDProperty)owner).values;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDProperty)owner).values = (Object[])value;
	}
}
