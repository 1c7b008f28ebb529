/*
 * Implements getElementByLinkAttr(e,q) and getElementByLinkAttr(e,q,f), which find a child of
 * element e by link attribute name q and can filter it by element types parsed from f. register
 * declares both argument shapes under one function name. resolve fixes constant arguments ahead of
 * time and, outside lenient mode, can return an ElementKeyedQuery instead of this function.
 * evaluate fills in, on each call, whatever resolve left open.
 */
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
 * <pre>
 * getElementByLinkAttr(e,q) - returns a subelement of 'e'
 * getElementByLinkAttr(e,q,f)
 *
 * filter returned items using argument filters string
 *
 * </pre>
 *
 */
public final class ElementByLinkAttrNestedFunction extends AbstractAttributeItem {

	public static void register(FunctionRegistry f) {
		f.declareFunctionSets("getElementByLinkAttr",
			new ArgDef[][]{
				{QueryKeys.ELEMENT,QueryKeys.LINK_ATTR_NAME},
				{QueryKeys.ELEMENT,QueryKeys.LINK_ATTR_NAME,QueryKeys.ELEMENT_FILTER}
			},
			FunctionGroups.GENERAL,new ElementByLinkAttrNestedFunction());
	}

	/**
	 * Contextual Element
	 *
	 */
	public ElementByLinkAttrNestedFunction() {
		super(GOMElement.CLASS);
	}

	@Override
	public final FlexQuery resolve(QueryState s,GOMElementType t)
		throws FlexQueryException {

		String n;
		// The name is the second argument here because the first argument is the element.
		FlexQuery q = args[1];

		if (q.isConstant(s)) {
			try {
				n = (String) q.evaluate(s);
				name = n.trim();
			} catch (SelleViaException e) {
				throw new FlexQueryException(e, q);
			}
		}

		FlexQuery flagArg = null;

		// The filter is parsed early only when it is constant and the scratch object holds a
		// schema; otherwise flagTargets stays null and evaluate parses the filter on each call.
		if(argCount==3 && (flagArg=args[2]).isConstant(s) ) {
			final DsmSchema sg = (DsmSchema)s.getScratch();
			if(sg!=null) {
				try {
					final String fs=(String)flagArg.evaluate(s);
					flagTargets = sg.selectElementTypes(fs);
				} catch(SelleViaException e) {
					throw new FlexQueryException(e, flagArg);
				}
			}
		}

		// In lenient mode negated is always set to true; the type t is not consulted.
		if(s.isLenient()) {
			if(name!=null) {
				nameQuery=q;
				negated = true;
			}

			if(flagTargets!=null) {
				flagQuery = flagArg;
			}

		} else if(name!=null && (flagArg==null||flagTargets!=null)) {
				// This branch is reached only when the name is fixed and either there is no filter
				// argument or the filter was parsed; the element argument is passed on as a live
				// query.
				return new ElementKeyedQuery(args[0],name,flagTargets);
		}

		return this;
	}

	@Override
	public final Object evaluate(QueryState s)
		throws SelleViaException {

		//Get Element Context
		GenElement e = (GenElement)args[0].evaluate(s);
		if(e==null) return null;

		String name = this.name;

		if(name==null) {
			//Dynamic lookup
			name = (String)args[1].evaluate(s);
		}

		Element2[] flags = flagTargets;

		// A three-argument call with no parsed filter uses the schema of the found element, not
		// the scratch schema that resolve uses.
		if(argCount==3 && flags==null) {
			//Dynamic flags
			String flagStr = (String)args[2].evaluate(s);
			DsmSchema sg = e.getSchema();
			flags = sg.selectElementTypes(flagStr);
		}

		return e.getChild((GeneratorContext)s.currentContext(),name,flags);
	}

}
