/*
 * Returns a global element's reference list, creating and storing an empty Vector on the first
 * read so that every caller shares one list.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class GlobalElementReferenceListPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		XSDGlobalElement el = (XSDGlobalElement)owner;
		if (el.referenceList == null) el.referenceList = new Vector<>();
		return el.referenceList;
	}
}
