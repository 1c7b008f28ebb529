/*
 * Reads and writes the component an XSDProperty refers to; the value must be an XSDComponent.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class PropertyComponentPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDProperty)owner).component;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDProperty)owner).component = (XSDComponent)value;
	}
}
