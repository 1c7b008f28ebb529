/*
 * Evaluates an attribute value through the inherited getValue, applied to the element produced by
 * the wrapped query or, when no query was given, to the generator context's current element.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.DelegatingQuery;

/* package-scoped */
final class AttrValueQuery extends DelegatingQuery {

	private FlexQuery query;

	AttrValueQuery(String name,FlexQuery q) {
		super(name);
		this.query=q;
	}

	@Override
	public final Object evaluate(QueryState s)
		throws SelleViaException {

		final GeneratorContext context = (GeneratorContext)s.currentContext();
		GenElement e;
		
		// A null element from the wrapped query makes the whole result null.
		if(query!=null) {
			e = (GenElement)query.evaluate(s);
			if (e==null) return null;
		} else {
			e = context.currentElement();
		}

		return getValue(e,context);
	}
}
