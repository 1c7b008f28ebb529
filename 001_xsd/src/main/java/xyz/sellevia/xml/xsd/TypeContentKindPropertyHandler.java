/*
 * Reads and writes a type's content kind string.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeContentKindPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDType)owner).contentKind;
	}
	
	/**
	 * Null becomes "complex"; other values are interned, so equal kinds share one String instance.
	 */
	public final void assign(Object owner, Object value)
	{
		((XSDType)owner).contentKind = value != null ? ((String)value).intern() : "complex";
	}
}
