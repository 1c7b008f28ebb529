/*
 * Reads and writes a global element's type; an assigned value must be an XSDType or null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class GlobalElementTypePropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDGlobalElement)owner).type;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDGlobalElement)owner).type = (XSDType)value;
	}
}
