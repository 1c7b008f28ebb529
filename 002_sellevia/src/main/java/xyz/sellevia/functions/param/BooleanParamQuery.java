/*
 * Evaluates a template parameter at run time and returns its value only when it is a Boolean,
 * throwing FlexQueryException otherwise. The parameter is fixed at construction and is resolved
 * again on every evaluate call.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.StringUtil;

/**
 * A query implementing runtime access to <code>boolean</code> parameter values.
 */

final class BooleanParamQuery extends BaseFlexQuery
{
	private TemplateParam param;

	BooleanParamQuery(TemplateParam param) {
		this.param = param;
	}

	@Override
	public final Class getType() {
		return ValueTypes.BOOLEAN;
	}

	@Override
	public final Object evaluate(QueryState runstate)
		throws FlexQueryException, TemplateException
	{
		Object value;

		// A null value fails the instanceof test, so an unset parameter raises the exception
		// instead of returning null.
		if ((value = param.resolveValue(runstate)) instanceof Boolean) {
			return value;
		}

		throw new FlexQueryException(StringUtil.format(
				"The value of template parameter '%1%' is not an instance of '%2%' class",
				param.getName(), ValueTypes.BOOLEAN.getName()));
	}
}
