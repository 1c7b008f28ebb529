/*
 * Implements getAttrValues, the multi-value form of getAttrValue. With one argument it reads the
 * named attribute of the current element; with two it reads the attribute of the element given
 * first. The result type is OBJECT_ARRAY, and setName supplies an AttrValuesQuery.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * 
 * <pre>
 * getAttrValues(q) 
 * getAttrValues(e,q) 
 * </pre>
 * <p>
 * Gets multiple values of an attribute.
 *
 */
public final class GetAttrValuesFunction extends AbstractAttributeItem {

	public static void register(FunctionRegistry f) {
		f.declareFunctionSets("getAttrValues", 
			new ArgDef[][] {
				{QueryKeys.ATTR_NAME},
				{QueryKeys.ELEMENT, QueryKeys.ATTR_NAME}
			},
			FunctionGroups.GENERAL, new GetAttrValuesFunction());

	}

	public GetAttrValuesFunction() {
		super(OBJECT_ARRAY);
	}

	@Override
	public final Object evaluate(QueryState s)
		throws SelleViaException {

		final GeneratorContext context = (GeneratorContext)s.currentContext();
		GenElement e;
		String name;

		if (argCount == 1) {
			// Defaults
			e = context.currentElement();
			name = (String) args[0].evaluate(s);
		} else {
			e = (GenElement) args[0].evaluate(s);
			// An element argument that evaluates to null makes the result null.
			if (e == null)
				return null;
			name = (String) args[1].evaluate(s);
		}

		// Whitespace around the name is trimmed before the lookup.
		return e.getAttributeValues(context, name.trim());
	}

	@Override
	protected final FlexQuery setName(String name, FlexQuery q) {
		// q may be null, and AttrValuesQuery then falls back to the current element.
		return new AttrValuesQuery(name, q);
	}

}
