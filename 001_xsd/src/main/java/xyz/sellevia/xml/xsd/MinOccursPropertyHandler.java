package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class MinOccursPropertyHandler extends PropertyHandler
{
	public final Object getValue(QueryContext ctx, Object owner)
	{
		// Returns the stored minOccurs text unparsed; it may be null.
		return ((OccurrenceComponent)owner).minOccurs;
	}
	
	public final void setValue(Object owner, Object value)
	{
		((OccurrenceComponent)owner).minOccurs = (String)value;
	}
}
