/*
 * Registers and evaluates checkStockSectionOutput, which returns a Boolean telling whether a named
 * stock section matches in place for the current generator context, an optional context element
 * and optional arguments. When the base class resolves the query, evaluation moves to
 * StockSectionCheckQuery or NamedStockSectionCheckQuery. If it does not, evaluate here looks the
 * section up by name on every call.
 */
package xyz.sellevia.stocksection.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.StockSection;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.element.AbstractStockSection;

/**
 * Provides a query function <b>'checkStockSectionOutput'</b> for checking if
 * a stock section returns any output for given document context.
 */

public final class CheckStockSectionOutput extends StockSectionQuery
{

	public CheckStockSectionOutput() {
		super(ValueTypes.BOOLEAN);
	}

	public static void register(FunctionRegistry callback)
	{
		// Accepts the same six argument forms as callStockSection: a name with optional args, each
		// optionally preceded by a context element.
		callback.declareFunctionSets("checkStockSectionOutput", new ArgDef[][] {
					{ QueryKeys.stockSectionKey },
					{ QueryKeys.stockSectionKey, QueryKeys.argsArrayKey },
					{ QueryKeys.stockSectionKey, QueryKeys.argsValueKey },
					{ QueryKeys.contextElementKey, QueryKeys.stockSectionKey },
					{ QueryKeys.contextElementKey, QueryKeys.stockSectionKey, QueryKeys.argsArrayKey },
					{ QueryKeys.contextElementKey, QueryKeys.stockSectionKey, QueryKeys.argsValueKey }
				}, FunctionGroups.STOCK_SECTIONS, new CheckStockSectionOutput());
	}

	@Override
	protected final FlexQuery createSectionQuery(AbstractStockSection section,
			FlexQuery argsQuery)
	{
		return new StockSectionCheckQuery(section, argsQuery);
	}

	@Override
	protected final FlexQuery createNamedSectionQuery(FlexQuery sectionNameQuery,
			AbstractStockSection section, FlexQuery argsQuery)
	{
		return new NamedStockSectionCheckQuery(sectionNameQuery, section, argsQuery);
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException
	{
		Object value;
		Object[] argv = null;
		GenElement element;
		String sectionName;

		// The first value decides the argument positions. A String is the section name, with args
		// at position 1. Anything else is a context element, with the name at position 1 and args
		// at position 2.
		if ((value = args[0].evaluate(state)) instanceof String)
		{
			element = null;
			sectionName = (String)value;
			if (argCount > 1) {
				argv = ((value = args[1].evaluate(state)) instanceof Object[])
						? (Object[])value
						: new Object[] { value };
			}
		}
		else {
			// A null context element yields FALSE without consulting any section.
			if (value == null) return Boolean.FALSE;
			element = (GenElement)value;
			sectionName = (String)args[1].evaluate(state);
			if (argCount > 2) {
				argv = ((value = args[2].evaluate(state)) instanceof Object[])
						? (Object[])value
						: new Object[] { value };
			}
		}

		GeneratorContext ctx = (GeneratorContext)state.currentContext();
		StockSection section;
		boolean result;

		section = ctx.getStockSection(sectionName);
		// matchesInPlace computes the answer, and release is then called on the section that
		// getStockSection returned.
		result = section.matchesInPlace(ctx, element, argv);
		section.release();

		// Boxes the primitive result into the shared Boolean constants.
		return result ? Boolean.TRUE : Boolean.FALSE;
	}
}
