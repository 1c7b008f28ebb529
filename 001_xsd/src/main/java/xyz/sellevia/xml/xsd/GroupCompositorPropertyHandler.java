/*
 * Reads and writes a group's compositor; an assigned value must be an XSDCompositor or null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class GroupCompositorPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDGroup)owner).compositor;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDGroup)owner).compositor = (XSDCompositor)value;
	}
}
