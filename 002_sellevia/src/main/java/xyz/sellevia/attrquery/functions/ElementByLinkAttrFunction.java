package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * getElementByLinkAttr(q) ...
 *
 */
public final class ElementByLinkAttrFunction extends AbstractAttributeItem {
	
	public static void register(FunctionRegistry f) {
		f.declareFunctionSets("getElementByLinkAttr", 
			new ArgDef[][]{
				{QueryKeys.LINK_ATTR_NAME},
				{QueryKeys.LINK_ATTR_NAME,QueryKeys.ELEMENT_FILTER}
			},
			FunctionGroups.GENERAL,new ElementByLinkAttrFunction());
	}
	
	/**
	 * Current Element Context
	 * 
	 */
	public ElementByLinkAttrFunction() {
		super(GOMElement.CLASS);
	}

	/**
	 * Arguments that are constant are evaluated once here. The trimmed name goes into name, and
	 * the filter string is parsed into flagTargets.
	 */
	@Override
	public final FlexQuery resolve(QueryState s,GOMElementType t)
		throws FlexQueryException {

		String n;
		FlexQuery q = args[0];
		
		if (q.isConstant(s)) {
			try {
				n = (String) q.evaluate(s);
				name = n.trim();
			} catch (SelleViaException e) {
				// Evaluation errors are rethrown as FlexQueryException tied to the argument that
				// failed.
				throw new FlexQueryException(e, q);
			}
		}  
		
		
		FlexQuery flagArg = null;
		
		if(argCount==2 && (flagArg=args[1]).isConstant(s) ) {
			final DsmSchema sg = (DsmSchema)s.getScratch();
			// With no schema in scratch, flagTargets stays null and evaluate parses the filter on
			// every call.
			if(sg!=null) {
				try {
					final String fs=(String)flagArg.evaluate(s);
					flagTargets = sg.selectElementTypes(fs);
				} catch(SelleViaException e) {
					throw new FlexQueryException(e, flagArg);
				}
			}
		}
		
		// In lenient mode this function stays in place and records its fixed queries. negated is
		// set when the type is null or lacks the attribute definition.
		if(s.isLenient()) {
			if(name!=null) {	
				nameQuery=q;
				negated = t==null || !t.hasAttrDef(name);
			}
			
			if(flagTargets!=null) {
				flagQuery = flagArg;
			}
			
		} else if(name!=null && (flagArg==null||flagTargets!=null)) {
				// Outside lenient mode, once the name is fixed and any filter is parsed, an
				// ElementByLinkAttrQuery takes this function's place.
				return new ElementByLinkAttrQuery(name,flagTargets);
		}
			
		return this;
	}
	
	@Override
	public final Object evaluate(QueryState s)
		throws SelleViaException {
		
		final GeneratorContext context = (GeneratorContext)s.currentContext();
		final GenElement e = context.currentElement();
		
		String name = this.name;
		
		// A null name means resolve could not fix it, so the argument is evaluated on every call.
		if(name==null) {
			//Dynamic lookup
			name = (String)args[0].evaluate(s);
		}
		
		Element2[] flags = flagTargets;
		
		// The filter is parsed against the current element's schema.
		if(argCount==2 && flags==null) {
			//Dynamic flags
			String flagStr = (String)args[1].evaluate(s);
			DsmSchema sg = e.getSchema();
			flags = sg.selectElementTypes(flagStr);
		}

		return e.getChild(context,name,flags);
	}
	
}
