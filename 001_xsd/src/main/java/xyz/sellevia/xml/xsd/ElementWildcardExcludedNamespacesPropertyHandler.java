package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class ElementWildcardExcludedNamespacesPropertyHandler extends PropertyHandler
{
	public final Object getValue(QueryContext ctx, Object owner)
	{
		return ((XSDElementWildcard)owner).excludedNamespaces;
	}
	
	/**
	 * Same rule as the namespace list: a null or empty array is stored as null, never as a
	 * zero-length array.
	 */
	public final void setValue(Object owner, Object value)
	{
		String[] a = (String[])value;
		((XSDElementWildcard)owner).excludedNamespaces = a == null || a.length <= 0 ? null : a;
	}
}
