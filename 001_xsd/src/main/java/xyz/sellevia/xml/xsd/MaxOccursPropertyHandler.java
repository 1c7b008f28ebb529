/*
 * Reads and writes maxOccurs on any occurrence component as the raw attribute string, without
 * parsing it.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class MaxOccursPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((OccurrenceComponent)owner).maxOccurs;
	}
	
	public final void assign(Object owner, Object value)
	{
		((OccurrenceComponent)owner).maxOccurs = (String)value;
	}
}
