/*
 * Implements getElementByLinkAttr(q,i) and getElementByLinkAttr(q,i,f), which return the child
 * found by link attribute name q at position i of the current element and can filter it by element
 * types from f. resolve fixes a constant name and filter ahead of time but always returns this
 * function itself. evaluate computes the index on every call.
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
 * getElementByLinkAttr(q,i) - element at index i found by the link attribute
 * getElementByLinkAttr(q,i,f)
 */
public final class ElementByLinkAttrScopedFunction extends AbstractAttributeItem {

	public static void register(FunctionRegistry f) {
		f.declareFunctionSets("getElementByLinkAttr",
			new ArgDef[][]{
				{QueryKeys.LINK_ATTR_NAME,QueryKeys.INDEX},
				{QueryKeys.LINK_ATTR_NAME,QueryKeys.INDEX,QueryKeys.ELEMENT_FILTER}
			},
			FunctionGroups.GENERAL,new ElementByLinkAttrScopedFunction());
	}

	/**
	 * Current Element Context
	 *
	 */
	public ElementByLinkAttrScopedFunction() {
		super(GOMElement.CLASS);
	}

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
				throw new FlexQueryException(e, q);
			}
		}


		FlexQuery flagArg = null;

		// The filter is the third argument because the index sits between the name and the filter.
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

		if(s.isLenient()) {
			if(name!=null) {
				nameQuery=q;
				// negated marks a name that type t does not define, and any name at all when t is
				// null.
				negated = t==null || !t.hasAttrDef(name);
			}

			if(flagTargets!=null) {
				flagQuery = flagArg;
			}

		}

		// Unlike the other getElementByLinkAttr forms, this one is never replaced by a
		// fixed-argument query, even when the name and the filter are constant.
		return this;
	}

	@Override
	public final Object evaluate(QueryState s)
		throws SelleViaException {

		final GeneratorContext context = (GeneratorContext)s.currentContext();
		final GenElement e = context.currentElement();

		String name = this.name;

		if(name==null) {
			//Dynamic lookup
			name = (String)args[0].evaluate(s);
		}

		// The index is read from the second argument on every call and is not cached in resolve.
		int index = evaluateIntArg(s,1);
		Element2[] flags = flagTargets;

		if(argCount==3 && flags==null) {
			//Dynamic flags
			String flagStr = (String)args[2].evaluate(s);
			DsmSchema sg = e.getSchema();
			flags = sg.selectElementTypes(flagStr);
		}

		return e.getChildAt(context, name, index ,flags);
	}

}
