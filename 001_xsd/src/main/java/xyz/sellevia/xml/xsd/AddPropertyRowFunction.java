package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.xml.XMLDomain;

/**
 * Query function addPropertyRow(owner, title, doubleContent).
 */
final class AddPropertyRowFunction extends BaseQuery
	{
	AddPropertyRowFunction()
		{
		super(XSDPropertyRow.runtimeClass);
		}
	
    final static void registerFunction(FunctionRegistry registry)
		{
		registry.registerFunction("addPropertyRow", new ArgDef[] { new ArgDef("owner", XSDComponent.runtimeClass), new ArgDef("title", STRING), new ArgDef("doubleContent", BOOLEAN)}, XMLDomain.DOMAIN, new AddPropertyRowFunction());
		}

	/**
	 * Returns null when owner is null. Otherwise adds a row, which is split into two nested cells
	 * when doubleContent is true.
	 */
	public final Object evaluate(QueryState context)
		{
		final XSDComponent owner;
		if ((owner = (XSDComponent)getObjectArg(context, 0)) != null)
			return owner.addPropertyRow(getStringArg(context, 1), getBooleanArg(context, 2)); 
		return null;
		}
	}
