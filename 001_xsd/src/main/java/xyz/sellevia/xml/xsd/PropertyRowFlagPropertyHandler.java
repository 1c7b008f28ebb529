/*
 * Read-only property exposing a property row's flag, boxed to the shared Boolean constants.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class PropertyRowFlagPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDPropertyRow)owner).flag ? Boolean.TRUE : Boolean.FALSE;
	}
}
