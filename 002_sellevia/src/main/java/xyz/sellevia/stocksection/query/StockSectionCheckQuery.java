/*
 * Checks whether a stock section fixed at resolve time matches in place for the current
 * GeneratorContext, with no context element and optional arguments. It returns Boolean.TRUE or
 * Boolean.FALSE.
 */
package xyz.sellevia.stocksection.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.StockSection;
import xyz.sellevia.element.AbstractStockSection;

/**
 * Implements queries checking a stock-section output for current document
 * and current element context.
 */

final class StockSectionCheckQuery extends BaseFlexQuery
{

	private AbstractStockSection section;
	private FlexQuery argsQuery;

	StockSectionCheckQuery(AbstractStockSection section, FlexQuery argsQuery)
	{
		this.section = section;
		this.argsQuery = argsQuery;
	}

	@Override
	public final Class getType() {
		return ValueTypes.BOOLEAN;
	}

	@Override
	public final Object evaluate(QueryState runstate) throws SelleViaException
	{
		Object value;
		Object[] argv;

		// A single value that is not an array becomes a one-element array. Without an args query,
		// argv is null.
		if (argsQuery != null) {
			argv = ((value = argsQuery.evaluate(runstate)) instanceof Object[])
					? (Object[])value
					: new Object[] { value };
		}
		else {
			argv = null;
		}

		StockSection ss = StockSection.obtain(section);
		boolean result;

		// The null element argument is what separates this class from the named variant, which
		// passes an evaluated GenElement instead.
		result = ss.matchesInPlace((GeneratorContext)runstate.currentContext(), null, argv);
		ss.release();

		return result ? Boolean.TRUE : Boolean.FALSE;
	}
}
