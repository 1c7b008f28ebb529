/*
 * Collects the other children of an element's parent into a list and returns it as an enumeration.
 * The element is the first argument unless that argument is the boolean filter query. A trailing
 * boolean query filters the children while they are enumerated.
 */
package xyz.sellevia.core.generator.functions.elements.axis;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.MathUtil;

/**
 *  Implements findSiblings() query function: the other children of the element's parent, in
 *  document order, optionally filtered.
 */
public final class FindSiblings extends BaseQuery {

	public FindSiblings() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findSiblings", new ArgDef[][] {
			ArgDef.EMPTY,
			new ArgDef[] {QueryKeys.filterQueryArg},
			new ArgDef[] {QueryKeys.elementType},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.filterQueryArg}
		}, FunctionGroup.ELEMENTS, new FindSiblings());
	}

	@Override
	public final Object evaluate(QueryState context) throws SelleViaException {
		GeneratorContext gc = (GeneratorContext)context.currentContext();
		GenElement elem, parent;
		FlexQuery filter = null;

		// The element argument is recognised by not being the filter query.
		if (argCount>0 && args[0].getType()!=BOOLEAN_QUERY) {
			elem = (GenElement)args[0].evaluate(context);
		}
		else {
			elem = gc.currentElement();
		}
		// The filter is the last argument in both (filter) and (element, filter), so it sits at
		// argCount - 1. With (element) alone the type check leaves it null.
		if (argCount>0 && args[argCount - 1].getType()==BOOLEAN_QUERY) {
			filter = (FlexQuery)args[argCount - 1].evaluate(context);
		}

		// The root and a missing element have no siblings.
		if (elem==null || (parent = (GenElement)elem.getParent())==null) {
			return MathUtil.EMPTY_ENUMERATION;
		}

		List siblings = new ArrayList();
		// The parent's child cursor applies the filter itself, so the element is compared only
		// against children that passed it.
		for (Enumeration e = parent.openChildCursor().enumerate(gc, filter); e.hasMoreElements(); ) {
			GenElement child = (GenElement)e.nextElement();
			// equals drops the element itself. For a parent with children a, b and c and elem b,
			// the result is a then c.
			if (!child.equals(elem)) {
				siblings.add(child);
			}
		}
		// The list is filled completely before it is wrapped, so the enumeration only walks an
		// already gathered list.
		return new ListEnumerator(siblings);
	}
}
