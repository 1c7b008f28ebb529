package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class GroupRefGroupPropertyHandler extends PropertyHandler
{
	/**
	 * Returns the group that this reference points to; the setter requires an XSDGroup or null.
	 */
	public final Object getValue(QueryContext ctx, Object owner)
	{
		return ((XSDGroupRef)owner).group;
	}
	
	public final void setValue(Object owner, Object value)
	{
		((XSDGroupRef)owner).group = (XSDGroup)value;
	}
}
