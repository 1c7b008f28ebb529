/*
 * Returns a global element's context list.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class GlobalElementContextListPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		XSDGlobalElement el = (XSDGlobalElement)owner;
		// An empty Vector is created on the first read and kept on the element, so later readers
		// share it.
		if (el.contextList == null) el.contextList = new Vector<>();
		return el.contextList;
	}
}
