/*
 * Finds a predecessor like the spec-based lookup, but takes a ready-made array of element types
 * instead of a spec string. There is therefore no resolve step and no schema access.
 */
package xyz.sellevia.c.a.b.a.elementquery;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.ElementFlexQuery;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Seeks for a specific predecessor of current or specified element
 *
 * <p>Arguments:</p>
 * <ol>
 *   <li>element <code>(opt)</code></li>
 * 	 <li>elementTypes</li>
 * </ol>
 *
 *
 * <p>Return value: matched predecessor ({@link GenElement} )</p>
 */


public final class FindPredecessorByTypeFromArray extends ElementFlexQuery {

	public static void register(FunctionRegistry reg) {
		// The types argument is declared as GOMElementType.ARRAY, unlike the string spec of the
		// function registered under the same name.
		ArgDef typeSpec = new ArgDef("elementTypes", GOMElementType.ARRAY);
		reg.declareFunctionSets("findPredecessorByType", new ArgDef[][]{
			{typeSpec},
			{QueryKeys.elementType, typeSpec}},
			FunctionCategory.CLASSES, new FindPredecessorByTypeFromArray());
	}

	 

	@Override
	public Object evaluate(QueryState state) throws SelleViaException {
		GenElement elem;
		Element2[] checkTypes;
		// With one argument, the types apply to the context element; with two, the element comes
		// first and the types second.
		if (argCount == 1) {
			GeneratorContext context = (GeneratorContext)state.currentContext();
			elem = context.currentElement();
			checkTypes = (Element2[])args[0].evaluate(state);
		}
		else {
			elem = (GenElement)args[0].evaluate(state);
			checkTypes = (Element2[])args[1].evaluate(state);
		}
		// A null element or a null type array gives null without searching.
		if (elem != null && checkTypes != null) {
			return elem.findPredecessor(checkTypes);
		}
		return null;
	}
	
	

}
