/*
 * Read-only property returning a type's inherited attribute list as stored, with no lazy creation.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeInheritedAttrListPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDType)owner).inheritedAttrList;
	}
}
