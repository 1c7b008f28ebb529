/*
 * Checks, on each evaluation, whether a stock section fixed at resolve time matches in place for
 * the current GeneratorContext, with a context element and optional arguments. On every call the
 * section is wrapped by StockSection.obtain and then released.
 */
package xyz.sellevia.stocksection.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.StockSection;
import xyz.sellevia.element.AbstractStockSection;

/**
 * Implements queries checking a stock-section output for given document
 * and given context element.
 */

final class NamedStockSectionCheckQuery extends BaseFlexQuery
{

	private FlexQuery sectionNameQuery;
	private AbstractStockSection section;
	private FlexQuery argsQuery;

	NamedStockSectionCheckQuery(FlexQuery sectionNameQuery,
			AbstractStockSection section, FlexQuery argsQuery)
	{
		this.sectionNameQuery = sectionNameQuery;
		this.section = section;
		this.argsQuery = argsQuery;
	}

	@Override
	public final Class getType() {
		return ValueTypes.BOOLEAN;
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException
	{
		// The result of sectionNameQuery is cast to GenElement and used as the context element,
		// not as a name.
		GenElement element = (GenElement)this.sectionNameQuery.evaluate(state);
		Object value;
		Object[] argv;

		if (argsQuery != null) {
			// A value that is not an array is wrapped in a one-element array. With no args query,
			// argv stays null.
			argv = ((value = argsQuery.evaluate(state)) instanceof Object[])
					? (Object[])value
					: new Object[] { value };
		}
		else {
			argv = null;
		}

		StockSection ss = StockSection.obtain(section);
		boolean result;

		result = ss.matchesInPlace((GeneratorContext)state.currentContext(), element, argv);
		ss.release();

		return result ? Boolean.TRUE : Boolean.FALSE;
	}
}
