/*
 * Reads the service attribute of a fixed name and returns it as a QName. The element comes from
 * the optional nested query, or else from the current context. A value that is not a QName is
 * parsed from its trimmed string by the context's document set.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

/**
 * Query returning a fixed service attribute as a QName, taken from the
 * element given by the nested query or else from the context element.
 */
final class ServiceAttributeQuery extends BaseFlexQuery
{
	private String attributeName;
	/**
	 * May be null, in which case the context element is used.
	 */
	private FlexQuery query;

	ServiceAttributeQuery (String attributeName, FlexQuery query)
	{
		this.attributeName = attributeName;
		this.query = query;
	}

	@Override
	public final Class getType() {return QName.qNameClass;}
	
	@Override
	public final Object evaluate(QueryState state) throws SelleViaException
	{
		GOMElement contextElement;
		GOMContext ctx = (GOMContext) state.currentContext();
		if (query != null)
		{
			contextElement = (GOMElement) query.evaluate(state);
			// A null element from the query ends evaluation with null, and no attribute is read.
			if(contextElement == null) {return null;}
		}
		else {contextElement = ctx.getContextElement();}
				
		Object value = contextElement.getServiceAttribute (attributeName);
		
		// Null values and existing QNames are returned unchanged. Parsing requires the context's
		// DSM to be an XmlDocumentSet.
		if (!(value instanceof QName)  &&  value != null)
		{
			value = ((XmlDocumentSet) ctx.getDSM())
				.parseElementQName (value.toString().trim(), contextElement);
		}
		return value;
	}
}
