/*
 * Reads and writes the excluded-namespace array of an element wildcard.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ElementWildcardExcludedNamespacesPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDElementWildcard)owner).excludedNamespaces;
	}
	
	/**
	 * A null or zero-length array is stored as null.
	 */
	public final void assign(Object owner, Object value)
	{
		String[] a = (String[])value;
		((XSDElementWildcard)owner).excludedNamespaces = a == null || a.length <= 0 ? null : a;
	}
}
