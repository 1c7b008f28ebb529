package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class GlobalElementAbstractPropertyHandler extends PropertyHandler
{
	public final Object getValue(QueryContext ctx, Object owner)
	{
		return ((XSDGlobalElement)owner).isAbstract ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * The value must be a non-null Boolean. Unboxing null throws NullPointerException.
	 */
	public final void setValue(Object owner, Object value)
	{
		((XSDGlobalElement)owner).isAbstract = (Boolean)value;
	}
}
