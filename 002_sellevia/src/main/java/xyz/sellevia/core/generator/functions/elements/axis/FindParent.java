/*
 * Returns the parent of an element, taking the single argument when one is given and the generator
 * context's current element otherwise.
 */
package xyz.sellevia.core.generator.functions.elements.axis;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 *  Implements findParent() query function: the parent of the current or given element, or null at
 *  the root.
 */
public final class FindParent extends BaseQuery {

	public FindParent() {
		super(GOMElement.CLASS);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findParent", new ArgDef[][] {
			ArgDef.EMPTY,
			new ArgDef[] {QueryKeys.elementType}
		}, FunctionGroup.ELEMENTS, new FindParent());
	}

	@Override
	public final Object evaluate(QueryState context) throws SelleViaException {
		GenElement elem;

		// The empty argument set gives argCount 0. With the (element) set the argument is
		// evaluated even if it yields null.
		if (argCount==0) {
			elem = ((GeneratorContext)context.currentContext()).currentElement();
		}
		else {
			elem = (GenElement)args[0].evaluate(context);
		}

		// A null element returns null instead of failing on getParent.
		if (elem==null) {
			return null;
		}
		return elem.getParent();
	}
}
