/*
 * Exposes an element wildcard's namespace array as a single space-separated string.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class ElementWildcardNamespaceTextPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		String[] a = ((XSDElementWildcard)owner).namespaces;
		// E.g. {"a", "b"} reads as "a b"; an unset array reads as null.
		return a != null ? StringUtil.join(a, ' ') : null;
	}

	/**
	 * Splits the text at spaces with StringUtil.splitNonEmpty and stores the pieces as the new
	 * array.
	 */
	public final void assign(Object owner, Object value)
	{
		((XSDElementWildcard)owner).namespaces = (String[]) StringUtil.splitNonEmpty((String)value, ' ').toArray(new String[0]);
	}
}
