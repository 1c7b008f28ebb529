/*
 * Reads and writes a global element's qualified name; an assigned value must be a QName or null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.QName;

final class GlobalElementNamePropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDGlobalElement)owner).qName;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDGlobalElement)owner).qName = (QName)value;
	}
}
