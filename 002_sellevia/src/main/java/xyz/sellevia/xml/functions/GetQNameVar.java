package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;
import xyz.sellevia.xml.XmlElement;

/**
 * Function: getQNameVar([scope,] name)
 * <p>
 * Returns the variable named by <b>name</b> from the given scope (or the
 * current one) as a <i>QName</i>. A value that is not already a <i>QName</i>
 * is parsed from its string form against the context element.
 */
public final class GetQNameVar extends BaseVarFunction
{
	public static void register (FunctionRegistry r)
	{
		// Three signatures: the name alone, or a context scope or stock section scope placed
		// before the name.
		r.declareFunctionSets(
			"getQNameVar",
			new ArgDef[][] {
				{XMLFunctionKeys.nameKey},
				{XMLFunctionKeys.contextScopeKey, XMLFunctionKeys.nameKey},
				{XMLFunctionKeys.stockSectionScopeKey, XMLFunctionKeys.nameKey} },
			Keywords.FUNCTION_CATEGORY,
			new GetQNameVar ()
		);
	}

	public GetQNameVar() {super (QName.qNameClass);}

	
	@Override
	public final Object evaluate (QueryState state) throws SelleViaException
	{
		BaseSection section;
		String varName;
		Object obj;
		
		if (argCount > 1) // scoped
		{
			obj = args [0].evaluate (state); // section
			// A null scope falls back to the engine of the current generator context, the same
			// section the implied scope uses.
			if (obj != null)
				{section = (BaseSection) obj;}
			else // context
				{section = ((GeneratorContext) state.currentContext()).getEngine();}
			
			// A set template overrides the name argument, which is then never evaluated.
			if (fixedName != null) {varName = fixedName;}
			else {varName = (String) args [1].evaluate (state);}
		}
		else // implied scope
		{
			section = ((GeneratorContext) state.currentContext()).getEngine();
			if (fixedName != null) {varName = fixedName;}
			else {varName = (String) args [0].evaluate (state);}
		}
		
		obj = section.getVar (varName);
		
		// A value that is not a QName is parsed from its untrimmed toString() form. Prefixes are
		// resolved against the XML element behind the current context element, not against the
		// section that holds the variable.
		if (!(obj instanceof QName) && obj != null)
		{
			XmlElement element;
			
			String value = obj.toString();
			GOMContext ctx = (GOMContext) state.currentContext();
			ctx.getDSM();
			element = (XmlElement) ctx.getContextElement().getDSMElement();
			return XmlDocumentSet.parseQName (value, element);
		}
		return obj;
	}
}
