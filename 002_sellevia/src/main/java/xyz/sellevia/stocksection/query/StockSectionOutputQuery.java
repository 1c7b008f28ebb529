/*
 * Writes a stock section fixed at resolve time into a new StringBuffer and returns the text. The
 * section runs for the current GeneratorContext, with no context element and optional arguments.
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
 * Implements queries providing stock-sections output to current document
 * without qualifying element context.
 */

final class StockSectionOutputQuery extends BaseFlexQuery {

	private AbstractStockSection section;
	private FlexQuery argsQuery;

	StockSectionOutputQuery(AbstractStockSection section, FlexQuery argsQuery) {
		this.section = section;
		this.argsQuery = argsQuery;
	}

	@Override
	public final Class getType() {
		return ValueTypes.STRING;
	}

	@Override
	public final Object evaluate(QueryState runstate) throws SelleViaException
	{
		Object value;
		Object[] argv;

		// An Object[] args value is passed through unchanged. Any other value, null included, is
		// wrapped into a one-element array.
		if (argsQuery != null) {
			argv = ((value = argsQuery.evaluate(runstate)) instanceof Object[])
					? (Object[])value
					: new Object[] { value };
		}
		else {
			argv = null;
		}

		StringBuffer buffer = new StringBuffer();
		StockSection ss = StockSection.obtain(section);

		// The element argument is null here, whereas NamedStockSectionOutputQuery passes its
		// evaluated GenElement. release is called after writeInto, pairing with obtain.
		ss.writeInto((GeneratorContext)runstate.currentContext(), null, argv, buffer);
		ss.release();

		return buffer.toString();
	}
}
