/*
 * Reads and writes a type's compositor; an assigned value must be an XSDCompositor or null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeCompositorPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDType)owner).compositor;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDType)owner).compositor = (XSDCompositor)value;
	}
}
