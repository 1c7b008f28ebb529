/*
 * Serves as the multi-valued counterpart of AttrValueQuery: it picks the element from the wrapped
 * query or from the context's current element, then returns the inherited getValues result.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.DelegatingQuery;

/* package-scoped */
final class AttrValuesQuery extends DelegatingQuery implements FlexQuery {

	private FlexQuery query;

	AttrValuesQuery(String name, FlexQuery q) {
		super(name);
		this.query = q;
	}

	@Override
	public final Class getType() {
		// Reports an object-array type, the same OBJECT_ARRAY type that GetAttrValuesFunction
		// declares.
		return ValueTypes.OBJECT_ARRAY;
	}

	@Override
	public final Object evaluate(QueryState s) throws SelleViaException {

		final GeneratorContext context = (GeneratorContext) s.currentContext();
		GenElement e;

		// A null element from the wrapped query returns null without calling getValues.
		if (query != null) {
			e = (GenElement) query.evaluate(s);
			if (e == null)
				return null;
		} else {
			e = context.currentElement();
		}

		return getValues(e, context);
	}
}
