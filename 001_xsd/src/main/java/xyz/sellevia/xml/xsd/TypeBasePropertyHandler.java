/*
 * Reads and writes a type's base type; an assigned value must be an XSDType or null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeBasePropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDType)owner).baseType;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDType)owner).baseType = (XSDType)value;
	}
}
