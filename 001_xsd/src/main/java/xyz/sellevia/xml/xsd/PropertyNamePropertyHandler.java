/*
 * Reads and writes an XSDProperty's name.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class PropertyNamePropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDProperty)owner).name;
	}
	
	/**
	 * A name that StringUtil.hasText rejects is stored as null.
	 */
	public final void assign(Object owner, Object value)
	{
		String name = (String)value;
		((XSDProperty)owner).name = StringUtil.hasText(name) ? name : null;
	}
}
