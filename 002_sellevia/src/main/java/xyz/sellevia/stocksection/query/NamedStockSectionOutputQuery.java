/*
 * On each evaluation, produces the text that a stock section fixed at resolve time writes and
 * returns it as a String. The section runs for a context element supplied by a query, with
 * optional arguments. A fresh StringBuffer collects the output on every call.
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
 * Implements queries providing stock-sections output to current document
 * with <u>given</u> element context.
 */

final class NamedStockSectionOutputQuery extends BaseFlexQuery
{

	private FlexQuery sectionNameQuery;
	private AbstractStockSection section;
	private FlexQuery argsQuery;

	NamedStockSectionOutputQuery(FlexQuery sectionNameQuery,
			AbstractStockSection section, FlexQuery argsQuery)
	{
		this.sectionNameQuery = sectionNameQuery;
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
		// The value of sectionNameQuery is cast to GenElement and passed to writeInto as the
		// element context.
		GenElement ctx = (GenElement)sectionNameQuery.evaluate(runstate);
		Object value;
		Object[] argv;

		if (argsQuery != null) {
			// For example, an args value "x" becomes {"x"}, an Object[] is used as is, and a
			// missing args query leaves argv null.
			argv = ((value = argsQuery.evaluate(runstate)) instanceof Object[])
					? (Object[])value
					: new Object[] { value };
		}
		else {
			argv = null;
		}

		StringBuffer buffer = new StringBuffer();
		// obtain supplies the StockSection for the stored section, and release follows once
		// writing is done.
		StockSection ss = StockSection.obtain(section);

		ss.writeInto((GeneratorContext)runstate.currentContext(), ctx, argv, buffer);
		ss.release();

		return buffer.toString();
	}
}
