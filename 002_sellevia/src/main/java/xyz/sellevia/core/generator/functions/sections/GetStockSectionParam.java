package xyz.sellevia.core.generator.functions.sections;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMStockSection;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Function <code>getStockSectionParam([index])</code>: a parameter passed to the stock section
 * being executed (the first one without an index); null outside a stock section call or when the
 * call has no such parameter.
 */
public final class GetStockSectionParam extends BaseQuery
{
	public GetStockSectionParam() {
		super(OBJECT);
	}

	public static void register(FunctionRegistry r)
	{
		r.declareFunctionSets("getStockSectionParam", new ArgDef[][] {
				ArgDef.EMPTY,
				{ QueryKeys.indexKey }
			}, FunctionGroups.STOCK_SECTIONS, new GetStockSectionParam());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException
	{
		GOMStockSection call;
		Object[] params;
		int index = (argCount > 0) ? evaluateIntArg(state, 0) : 0;

		if ((call = ((GOMContext)state.currentContext()).getStockSectionCall()) == null
				|| (params = call.getParams()) == null
				|| index < 0 || index >= params.length)
		{
			return null;
		}
		return params[index];
	}
}
