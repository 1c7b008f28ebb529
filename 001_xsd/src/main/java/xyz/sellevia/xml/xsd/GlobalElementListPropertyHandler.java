/*
 * Returns a global element's referenceList, the same list
 * GlobalElementReferenceListPropertyHandler returns.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class GlobalElementListPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		XSDGlobalElement el = (XSDGlobalElement)owner;
		// The list is created empty and stored on the first read.
		if (el.referenceList == null) el.referenceList = new Vector<>();
		return el.referenceList;
	}
}
