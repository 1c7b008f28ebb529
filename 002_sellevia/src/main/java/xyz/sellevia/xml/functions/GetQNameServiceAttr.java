package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.generator.KeyedQueryBase;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

/**
* Function: getQNameServiceAttr([element,] attrName)
*
* <p>
* Returns the service attribute with the given name as a <i>QName</i>.
* A value that is not already a <i>QName</i> is parsed from its string form
* using the XML document set.
*
* <p>
* If a context element is not specified as <b>element</b>, then the requested
* service attribute is sought on the implied context element.
*/
public final class GetQNameServiceAttr extends KeyedQueryBase
{
	public static void register (FunctionRegistry r)
	{
		// Two signatures: the attribute name alone reads from the implied context element, while
		// with two arguments the element comes first.
		r.declareFunctionSets(
			"getQNameServiceAttr",
			new ArgDef[][] {
				{XMLFunctionKeys.attrNameKey},
				{XMLFunctionKeys.elementKey, XMLFunctionKeys.attrNameKey} },
			Keywords.FUNCTION_CATEGORY,
			new GetQNameServiceAttr ()
		);
	}

	public GetQNameServiceAttr() {super (QName.qNameClass);}

	
	@Override
	public final Object evaluate(QueryState state) throws SelleViaException
	{
		String attributeName;
		GOMElement contextElement;
		
		GOMContext ctx = (GOMContext) state.currentContext();
		if (argCount == 1)
		{
			contextElement = ctx.getContextElement();
			attributeName = ((String)args[0].evaluate(state)).trim();
		}
		else
		{
			contextElement = (GOMElement) args [0].evaluate (state);
			// An explicitly given element that evaluates to null yields null; there is no fallback
			// to the implied context element.
			if (contextElement == null) { return null; }
			
			attributeName = ((String) args [1].evaluate (state)).trim();
		}

		Object value = contextElement.getServiceAttribute (attributeName);
		
		// QName values are returned unchanged and null stays null. Any other value is parsed from
		// its trimmed string form, with prefixes resolved against the element that holds the
		// attribute.
		if (!(value instanceof QName)  &&  value != null)
		{
			value = ((XmlDocumentSet) ctx.getDSM())
				.parseElementQName (value.toString().trim(), contextElement);
		}
		return value;
	}
	
	
	
	/**
	 * When the attribute name is fixed as a key, arg supplies the element query.
	 * ServiceAttributeQuery uses the context element when that query is null.
	 */
	@Override
	protected final FlexQuery resolveKey (String key, FlexQuery arg)
	{
		return new ServiceAttributeQuery (key, arg);
	}
}
