/*
 * Evaluates a template parameter at run time and converts any Number value with
 * MathUtil.toInteger. Any value that is not a Number, null included, raises FlexQueryException.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * A query implementing runtime access to <code>int</code> parameter values.
 */

final class IntParamQuery extends BaseFlexQuery
{
	private TemplateParam param;

	IntParamQuery(TemplateParam param) {
		this.param = param;
	}

	@Override
	public final Class getType() {
		return ValueTypes.INTEGER;
	}

	@Override
	public final Object evaluate(QueryState runstate)
		throws FlexQueryException, TemplateException
	{
		Object value;

		// Any Number subtype qualifies, such as a Long or a Double, and MathUtil.toInteger does
		// the conversion.
		if ((value = param.resolveValue(runstate)) instanceof Number) {
			return MathUtil.toInteger(value);
		}

		// The message names the NUMBER type because that is what the check accepts, although
		// getType reports INTEGER.
		throw new FlexQueryException(StringUtil.format(
				"The value of template parameter '%1%' is not an instance of '%2%' class",
				param.getName(), ValueTypes.NUMBER.getName()));
	}
}
