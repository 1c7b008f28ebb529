package xyz.sellevia.functions.param;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.expr.TypeUtil;

/**
 * A query implementing runtime access to <code>Object[]</code> parameter values.
 */

final class ArrayParamValueQuery extends BaseFlexQuery
{
	private TemplateParam param;

	ArrayParamValueQuery(TemplateParam param) {
		this.param = param;
	}

	@Override
	public final Class getType() {
		return ValueTypes.OBJECT_ARRAY;
	}

	@Override
	public final Object evaluate(QueryState runstate) throws TemplateException
	{
		Object value;

		// The value is resolved on every call; null passes through, anything else goes through
		// TypeUtil.toArray.
		return ((value = param.resolveValue(runstate)) != null)
				? TypeUtil.toArray(value) : null;
	}
}
