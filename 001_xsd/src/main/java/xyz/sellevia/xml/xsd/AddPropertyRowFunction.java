package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.ArgumentDef;
import xyz.sellevia.api.flexquery.FunctionContext;
import xyz.sellevia.api.flexquery.FunctionHandler;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.xml.XMLDomain;

/**
 * Query function addPropertyRow(owner, title, doubleContent).
 */
final class AddPropertyRowFunction extends FunctionHandler
	{
	AddPropertyRowFunction()
		{
		super(XSDPropertyRow.runtimeClass);
		}
	
    final static void registerFunction(FunctionRegistry registry)
		{
		registry.registerFunction("addPropertyRow", new ArgumentDef[] { new ArgumentDef("owner", XSDComponent.runtimeClass), new ArgumentDef("title", STRING), new ArgumentDef("doubleContent", BOOLEAN)}, XMLDomain.DOMAIN, new AddPropertyRowFunction());
		}

	/**
	 * Returns null when owner is null. Otherwise adds a row, which is split into two nested cells
	 * when doubleContent is true.
	 */
	public final Object evaluate(FunctionContext context)
		{
		final XSDComponent owner;
		if ((owner = (XSDComponent)getObjectArg(context, 0)) != null)
			return owner.addPropertyRow(getStringArg(context, 1), getBooleanArg(context, 2)); 
		return null;
		}
	}
