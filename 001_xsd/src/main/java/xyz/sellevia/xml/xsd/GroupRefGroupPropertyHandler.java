/*
 * Reads and writes the group a group reference points to; the value must be an XSDGroup.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class GroupRefGroupPropertyHandler extends PropertyHandler
{
	public final Object compute(QueryState ctx, Object owner)
	{
		return ((XSDGroupRef)owner).group;
	}
	
	public final void assign(Object owner, Object value)
	{
		((XSDGroupRef)owner).group = (XSDGroup)value;
	}
}
