/*
 * Returns a global element's usage list, creating and storing an empty Vector on the first read.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class GlobalElementUsageListPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		XSDGlobalElement el = (XSDGlobalElement)owner;
		if (el.usageList == null) el.usageList = new Vector<>();
		return el.usageList;
	}
}
