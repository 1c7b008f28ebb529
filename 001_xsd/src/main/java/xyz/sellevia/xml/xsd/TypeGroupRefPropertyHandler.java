/*
 * Reads and writes a type's group reference; the value must be an XSDGroupRef.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeGroupRefPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDType)owner).groupRef;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDType)owner).groupRef = (XSDGroupRef)value;
	}
}
