/*
 * Read-only property exposing an XSDPropertyRow's value; it defines no assign.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class PropertyRowValuePropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDPropertyRow)owner).value;
	}
}
