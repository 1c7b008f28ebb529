/*
 * Exposes addPropertyRow to queries: it adds a row with the given title and double flag to a
 * component and returns whatever the owner's addPropertyRow returns.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.xml.XMLDomain;

final class AddPropertyRowFunction extends BaseQuery
	{
	AddPropertyRowFunction()
		{
		super(XSDPropertyRow.runtimeClass);
		}
	
    final static void registerFunction(FunctionRegistry registry)
		{
		registry.declareFunction("addPropertyRow", new ArgDef[] { new ArgDef("owner", XSDComponent.runtimeClass), new ArgDef("title", STRING), new ArgDef("doubleContent", BOOLEAN)}, XMLDomain.DOMAIN, new AddPropertyRowFunction());
		}

	public final Object evaluate(QueryState context) throws SelleViaException
		{
		final XSDComponent owner;
		// A null owner yields null, and in that case the title and flag arguments are never
		// evaluated.
		if ((owner = (XSDComponent)evaluateArg(context, 0)) != null)
			return owner.addPropertyRow(evaluateStringArg(context, 1), evaluateBoolArg(context, 2)); 
		return null;
		}
	}
