/*
 * Reads and writes an element wildcard's namespace array.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ElementWildcardNamespacesPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDElementWildcard)owner).namespaces;
	}
	
	/**
	 * A null or zero-length array is stored as null rather than as an empty array.
	 */
	public final void assign(Object owner, Object value)
	{
		String[] a = (String[])value;
		((XSDElementWildcard)owner).namespaces = a == null || a.length <= 0 ? null : a;
	}
}
