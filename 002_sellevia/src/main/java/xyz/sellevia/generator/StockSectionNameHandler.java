/*
 * Property handler that casts its object to GOMStockSection and returns its name, which
 * StockSection reports as null when unbound.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMStockSection;

/**
 *  Template stock-section name.
 */
final class StockSectionNameHandler extends PropertyHandler {

	@Override
	public final Object compute(QueryState c, Object object) {
		return ((GOMStockSection)object).getName();
	}
	
}
