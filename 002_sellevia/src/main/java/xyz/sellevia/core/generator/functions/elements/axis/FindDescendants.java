package xyz.sellevia.core.generator.functions.elements.axis;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.ElementCursor;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.MathUtil;

/**
 *  Implements findDescendants(String typeSpec) query function: every element below the current or
 *  given one, at any depth, whose type is among those named, in document order and optionally
 *  filtered.
 */
public final class FindDescendants extends BaseQuery {

	public FindDescendants() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findDescendants", new ArgDef[][] {
			new ArgDef[] {QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg}
		}, FunctionGroup.ELEMENTS, new FindDescendants());
	}

	@Override
	public final Object evaluate(QueryState context) throws SelleViaException {
		GeneratorContext gc = (GeneratorContext)context.currentContext();
		GenElement elem;
		String spec;
		FlexQuery filter = null;

		// A STRING first argument is the type spec on the current element.
		if (args[0].getType()==STRING) {
			elem = gc.currentElement();
			spec = (String)args[0].evaluate(context);
		}
		else {
			elem = (GenElement)args[0].evaluate(context);
			spec = (String)args[1].evaluate(context);
		}
		if (args[argCount - 1].getType()!=STRING) {
			filter = (FlexQuery)args[argCount - 1].evaluate(context);
		}

		if (elem==null) {
			return MathUtil.EMPTY_ENUMERATION;
		}

		List found = new ArrayList();
		collect(elem, elem.getSchema().selectElementTypes(spec), found);
		// the filter is evaluated with each found element made current
		return gc.filterEnumeration(new ListEnumerator(found), null, filter);
	}

	/**
	 * Adds the descendants of elem of the given types to found, each before its own descendants.
	 */
	private static void collect(GenElement elem, Element2[] types, List found)
			throws SelleViaException {
		ElementCursor cursor = elem.openChildCursor();
		while (cursor.hasMore()) {
			GenElement child = cursor.next();
			if (child.matchesAnyType(types)) {
				found.add(child);
			}
			collect(child, types, found);
		}
	}
}
