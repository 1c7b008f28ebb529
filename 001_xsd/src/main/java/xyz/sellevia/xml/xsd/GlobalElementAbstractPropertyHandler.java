/*
 * Exposes a global element's abstract flag as a Boolean property.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class GlobalElementAbstractPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDGlobalElement)owner).isAbstract ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * The value is unboxed, so it must be a non-null Boolean.
	 */
	public final void assign(Object owner, Object value)
	{
		((XSDGlobalElement)owner).isAbstract = (Boolean)value;
	}
}
